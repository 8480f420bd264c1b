/*
 * Encodes and decodes a sequence of a header followed by an optional child. After the header is
 * decoded, the child is switched off when the body has no room left or the next bytes are an
 * end-of-contents marker, and encode writes the child only while it stays enabled.
 */
package QualaRex;

/**
 * A SEQUENCE of a header element followed by an optional child element
 * of any tag; the sequence may have definite or indefinite length.
 */
class IndefiniteLengthSequence extends BerDecoder2 {

    CertStoreBase header = new CertStoreBase();

    // The child is read without checking its tag.
    public BerDecoder2 child = new BerDecoder2();
    private boolean started = false;

    public IndefiniteLengthSequence() {
        expectedTag = 48;
        child.setCheckTag(false);
        child.setEnabled(true);
    }

    @Override
    public void encode(BerCodec derBuffer) throws CodedException2 {
        BerCodec derLocal = new BerCodec();
        header.encode(derLocal);
        if (child.isEnabled())
            child.encode(derLocal);
        derLocal.setTag(expectedTag);
        derBuffer.writeSubBlock(derLocal.encodeResult());
    }

    @Override
    protected int decodeContent(byte[] buffer, int position) {
        int temp = header.parse(buffer, position);
        if (!header.done)
            return temp;
        // In indefinite mode at least two bytes must follow for the end-of-contents check; with
        // fewer, the current position is returned and nothing more is read.
        if (indefinite && temp+1 >= buffer.length)
            return temp;
        if (!started)
            checkEnd(header.contentStart + header.contentLength, buffer, temp);

        if (child.isEnabled()) {
            temp = child.parse(buffer, temp);
            if (!child.done)
                return temp;
            child.useReadTag();
        }
        return parseEnd(buffer, temp);
    }

    /**
     * dataPosition is where the header ends. For example, with contentStart 10 and contentLength
     * 20, a header ending at 30 leaves no room, so the child is disabled.
     */
    protected void checkEnd(int dataPosition, byte[] buffer, int position) {
        if (indefinite) {
            // Two zero bytes form the BER end-of-contents marker, which means nothing follows the
            // header.
            if (readUnsigned(buffer, position) == 0 &&
                    readUnsigned(buffer, position+1 ) == 0)
                child.setEnabled(false);
        }
        else if (dataPosition >= contentStart + contentLength) {
            child.setEnabled(false);
        }

        started = true;
    }
}
