/*
 * Encodes and decodes an element holding three parts in a fixed order: an Asn1Integer2 header, a
 * RecordCodec2 payload and a nested BerDecoder2 footer, all under the tag set in expectedTag.
 * encode writes the parts into a scratch BerCodec, wraps them with the tag and hands the bytes to
 * the parent. parseContent reads the parts back in the same order.
 */
package QualaRex;

class ExtensionBlock extends BerDecoder2 {

    Asn1Integer2 header;
    RecordCodec2 payload;
    BerDecoder2 footer;

    public ExtensionBlock() {
        this.header = new Asn1Integer2();
        this.payload = new RecordCodec2();
        this.footer = new BerDecoder2();
        super.expectedTag = 48;
    }

    /**
     * The write order (header, payload, footer) must match the read order in parseContent, or
     * decoding would misalign.
     */
    @Override
    public void encode(final BerCodec parent) throws CodedException2 {
        final BerCodec db = new BerCodec();
        this.header.encode(db);
        this.payload.encode(db);
        this.footer.encode(db);
        db.wrap(super.expectedTag);
        parent.write(db.toByteArray());
    }

    /**
     * Each decode starts at the position the previous one returned. That position is handed back
     * as soon as a part's decoded flag is false, and parseEnd runs only after all three parts
     * succeed.
     */
    @Override
    protected int parseContent(final byte[] stream, final int offset) {
        // stop at the first part that fails to decode
        int pos = offset;
        pos = this.header.decode(stream, pos);
        if (!this.header.decoded) {
            return pos;
        }
        pos = this.payload.decode(stream, pos);
        if (!this.payload.decoded) {
            return pos;
        }
        pos = this.footer.decode(stream, pos);
        if (!this.footer.decoded) {
            return pos;
        }
        return this.parseEnd(stream, pos);
    }
}
