/*
 * Encodes and incrementally parses an ASN.1 SEQUENCE (tag 48) made of, in order, an integer, an
 * element, a content section, an optional element tagged 160, an optional element tagged 161 and a
 * final set. writeTo encodes the present sections into a temporary codec and wraps the result in
 * the sequence tag. parseFrom walks the same order and returns the offset reached at the first
 * section whose complete flag is not set. Each optional element's presence is decided once, by
 * peeking at the tag where it would start.
 */
package QualaRex;

class RecordHeaderBlock extends BerDecoder2 {
    Asn1Integer2 firstSection = new Asn1Integer2();
    BerDecoder2 secondSection = new BerDecoder2();
    PkcsContentParser thirdSection = new PkcsContentParser();
    CertificateExtensionsList optionOne = new CertificateExtensionsList();
    BerDecoder2 optionTwo = new BerDecoder2();
    SignerInfoSet lastSection = new SignerInfoSet();
    /**
     * Once readFirstFlag has peeked, this stays true, so later parse calls keep the first presence
     * decision for optionOne.
     */
    private boolean firstFlagRead = false;
    private boolean secondFlagRead = false;

    public RecordHeaderBlock() {
        this.tag = 48;
        this.optionOne.tag = 160;
        // optionTwo starts absent and is written only if readSecondFlag or setPresent turns it on.
        this.optionTwo.setPresent(false);
    }

    public RecordHeaderBlock(DataSink provider) {
        this.thirdSection = new PkcsContentParser(provider);
        this.tag = 48;
        this.optionOne.tag = 160;
        this.optionTwo.setPresent(false);
    }

    @Override
    public void writeTo(BerCodec out) throws CodedException {
        BerCodec body = new BerCodec();
        // The integer is forced to 1 on every write, whatever value parsing left in it.
        this.firstSection.value = 1;
        this.firstSection.writeTo(body);
        this.secondSection.writeTo(body);
        this.thirdSection.encode(body);
        if (this.optionOne.isPresent()) {
            // The context tag is set again before writing, so the element goes out as 160 (and 161
            // below) even if its tag was changed.
            this.optionOne.setTag(160);
            this.optionOne.writeTo(body);
        }

        if (this.optionTwo.isPresent()) {
            this.optionTwo.setTag(161);
            this.optionTwo.writeTo(body);
        }

        this.lastSection.writeTo(body);
        body.wrapInTag(this.tag);
        out.write(body.toByteArray());
    }

    @Override
    protected int parseFrom(byte[] data, int offset) {
        int next = this.firstSection.parse(data, offset);
        if (!this.firstSection.complete) {
            return next;
        } else {
            offset = this.secondSection.parse(data, next);
            if (!this.secondSection.complete) {
                return offset;
            } else {
                next = this.thirdSection.parse(data, offset);
                if (!this.thirdSection.complete) {
                    return next;
                } else {
                    offset = next;
                    if (!this.firstFlagRead) {
                        // If no byte is left here, the flag stays unread and the offset is
                        // returned, so presence is decided only once a tag byte is available.
                        if (next >= data.length) {
                            return next;
                        }

                        this.readFirstFlag(data, next);
                    }

                    if (this.optionOne.isPresent()) {
                        offset = this.optionOne.parse(data, next);
                        if (!this.optionOne.complete) {
                            return offset;
                        }
                    }

                    // When optionOne is absent, offset still equals next, so the second flag is
                    // peeked at the same position.
                    next = offset;
                    if (!this.secondFlagRead) {
                        if (offset >= data.length) {
                            return offset;
                        }

                        this.readSecondFlag(data, offset);
                    }

                    if (this.optionTwo.isPresent()) {
                        next = this.optionTwo.parse(data, offset);
                        if (!this.optionTwo.complete) {
                            return next;
                        }
                    }

                    offset = this.lastSection.parse(data, next);
                    if (!this.lastSection.complete) {
                        return offset;
                    } else {
                        // endParse runs only after the final set is complete.
                        return this.endParse(data, offset);
                    }
                }
            }
        }
    }

    private void readFirstFlag(byte[] data, int offset) {
        if (this.peekTag(data, offset) == 160) {
            this.optionOne.setPresent(true);
        } else {
            this.optionOne.setPresent(false);
        }

        this.firstFlagRead = true;
    }

    private void readSecondFlag(byte[] data, int offset) {
        if (this.peekTag(data, offset) == 161) {
            this.optionTwo.setPresent(true);
        } else {
            this.optionTwo.setPresent(false);
        }

        this.secondFlagRead = true;
    }
}
