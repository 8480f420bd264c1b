package QualaRex;

/**
 * A SEQUENCE (tag 48) made of two required fields and an optional trailing field. The optional
 * field is encoded or parsed only when enabled.
 */
class SequenceEncoder2 extends BerDecoder2 {
    Asn1Integer2 identifier;
    ContentInfo lengthField;
    EncryptedContentBlock paddingField;
    private boolean tagChecked = false;

    public SequenceEncoder2() {
        identifier = new Asn1Integer2();
        lengthField = new ContentInfo();
        paddingField = new EncryptedContentBlock();
        expectedTag = 48;
    }

    /**
     * Encode this object to the provided BerCodec object.
     *
     * @param out An BerCodec to which this object's DER representation will be written.
     * @throws AsnException if a problem occurs while encoding
     */
    @Override
    public void encode(BerCodec out) throws AsnException {
        // The fields are encoded into a buffer first, so the tag and length can be written around
        // their total size.
        BerCodec temp = new BerCodec();
        identifier.encode(temp);
        lengthField.encode(temp);
        if (paddingField.hasTrailer()) {
            paddingField.encode(temp);
        }
        temp.writeTag(expectedTag);
        out.write(temp.toBytes());
    }

    @Override
    protected int parseContent(byte[] contentBytes, int offset) {
        int internalOffset = identifier.parse(contentBytes, offset);
        // Parsing can resume across calls: each step returns the current offset until its field
        // reports done.
        if (! identifier.done) {
            return internalOffset;
        }
        internalOffset = lengthField.parse(contentBytes, internalOffset);
        if (! lengthField.done) {
            return internalOffset;
        }
        // The optional field is detected only once, by peeking at the next tag within this
        // sequence's content; at the end of that content it is absent. If the bytes have run out,
        // the check is retried on the next call.
        if (! tagChecked) {
            if (! indefinite && internalOffset >= contentStart + contentLength) {
                paddingField.setEnabled(false);
                tagChecked = true;
            } else if (internalOffset >= contentBytes.length) {
                return internalOffset;
            } else {
                readTag(contentBytes, internalOffset);
            }
        }
        if (paddingField.hasTrailer()) {
            internalOffset = paddingField.parse(contentBytes, internalOffset);
            if (! paddingField.done) {
                return internalOffset;
            }
        }
        return parseEnd(contentBytes, internalOffset);
    }

    // Enables the optional trailing field when the next tag is 48, and disables it otherwise.
    private void readTag(byte[] bytes, int offset) {
        paddingField.setEnabled(readUnsigned(bytes, offset) == 48);
        tagChecked = true;
    }
}
