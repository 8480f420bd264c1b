/*
 * Encodes and decodes a tagged sequence made of a header, a content element and an optional
 * trailing element. Encoding writes these parts into an inner codec and appends the result under
 * tag 48. Decoding reads the parts in order and returns early whenever one is incomplete. It
 * decides only once whether the trailer is present.
 */
package QualaRex;

class PaddingProcessor extends BerDecoder2 {

    Asn1Integer2 header = new Asn1Integer2();
    ContentInfoParser2 contentParser = new ContentInfoParser2();
    MessageCodec2 trailerCodec = new MessageCodec2();

    public PaddingProcessor() {
        tag = 48;
    }

    @Override
    public void encode(BerCodec blcSeq) throws EncodingException {
        BerCodec blcInner = new BerCodec();
        header.encode(blcInner);
        contentParser.encode(blcInner);
        // The trailer is written only when it is enabled, which mirrors how decoding treats it.
        if (trailerCodec.isEnabled())
            trailerCodec.encode(blcInner);
        blcInner.setTag(tag);
        blcSeq.appendBytes(blcInner.encodeResult());
    }

    /**
     * Records that the trailer check has already been made.
     */
    private boolean started = false;

    @Override
    protected int decodeContent(byte[] data, int offset) {

        offset = header.decodeHeader(data, offset);
        if (!header.complete)
            return offset;

        offset = contentParser.parse(data, offset);
        if (!contentParser.complete)
            return offset;

        // The check runs once. When no byte remains, started stays false, so a later call can
        // still make the check.
        if (!started) {
            if (offset >= data.length)
                return offset;
            checkTag(data, offset);
        }

        if (trailerCodec.isEnabled())
            offset = trailerCodec.decodeTrailer(data, offset);

        return skipEndOfContents(data, offset);
    }

    // Enables the optional trailing element when the next tag is 0x30.
    private void checkTag(byte[] data, int offset) {

        if (readByte(data, offset) == 0x30)
            trailerCodec.setEnabled(true);

        started = true;
    }
}
