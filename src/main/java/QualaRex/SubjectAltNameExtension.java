/*
 * Encodes and decodes one alternative-name entry, and picks its form from the low four bits of the
 * context tag. encode writes the tag held in expectedTag, then the value as text bytes or, for
 * type 7, as four address bytes. parse reads the tag byte and hands the element to a nested
 * decoder. It then turns that decoder's content into value and copies its lengths before parseEnd.
 */
package QualaRex;

class SubjectAltNameExtension extends BerDecoder2 {

    String value = "";
    int type = 0;

    public SubjectAltNameExtension() {
        super();
        // encode throws for this starting tag, because its low four bits are 0 and reach the
        // default case, so a supported tag must be set before encoding.
        this.expectedTag = 0xa0;
    }

    @Override
    public void encode(BerCodec buffer) throws CodedException2 {
        BerCodec data = new BerCodec();
        data.writeTag(this.expectedTag);
        // Only the low four bits are kept, so tag 0x82 gives type 2, whatever the class bits are.
        this.type = this.expectedTag & 0x0f;
        switch (this.expectedTag & 0x0f) {
            case 1: // RFC822Name
            case 2: // dNSName
            case 6: // uniformResourceIdentifier
                data.writeBytes(StringCodec2.toBytes(this.value));
                break;
            case 7: // 4 octet IP address
                String[] values = StringCodec2.split(this.value, ".");
                if (values.length != 4) {
                    throw new CodedException2(this.value + " not supported");
                }
                byte[] bytes = new byte[4];
                bytes[0] = (byte) (Integer.parseInt(values[0]) & 0xff);
                bytes[1] = (byte) (Integer.parseInt(values[1]) & 0xff);
                bytes[2] = (byte) (Integer.parseInt(values[2]) & 0xff);
                bytes[3] = (byte) (Integer.parseInt(values[3]) & 0xff);
                data.writeBytes(bytes);
                break;
            default:
                // directoryName
                // ediPartyName
                // x400Address
                throw new CodedException2("SubjectAltName:" + this.expectedTag + " not supported.");
        }
        // The tag and value bytes collected in data are passed to buffer in one call.
        buffer.writeEncoded(data.toBytes());
    }

    @Override
    public int parse(byte[] buffer, int index) {
        // With no bytes left, parse returns index unchanged and keeps the previous value and type.
        if (index >= buffer.length) {
            return index;
        }
        int lIndex = index;
        BerDecoder2 subj = null;
        // Type 0 gets an OtherNameDecoder, and every other type, listed or not, gets a
        // RawBytesElement.
        this.type = readUnsigned(buffer, index) & 0x0f;
        switch (this.type) {
            case 0:
                subj = new OtherNameDecoder();
                break;
            case 1:
                subj = new RawBytesElement();
                break; // extract RFC822Name
            case 2:
                subj = new RawBytesElement();
                break; // extract dNSName
            case 6:
                subj = new RawBytesElement();
                break; // extract uniformResourceIdentifier
            case 7:
                subj = new RawBytesElement();
                break; // 4 octet IP address
            default:
                //directoryName
                //ediPartyName
                //x400Address
                // unsupported types as of now...
                subj = new RawBytesElement();
                break;
        }

        // expectedTag is rebuilt as type | 0x80, so type 2 gives 0x82, while the sub-decoder is
        // told to expect the byte actually read.
        this.expectedTag = this.type | 0x80;
        subj.setExpectedTag(readUnsigned(buffer, index));
        index = subj.parse(buffer, index);
        // An unfinished sub-decoder makes parse return the starting index, so no bytes count as
        // consumed.
        if (!subj.done) {
            return lIndex;
        }
        // Only a type 0 entry whose OID string equals this constant is decoded here, and its inner
        // content is cut at the first zero byte. Other type 0 entries fall through to the last
        // branch.
        if (this.type == 0 && ((OtherNameDecoder) subj).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
            byte[] h = ((OtherNameDecoder) subj).value.inner.content;
            int e = 0;
            while (e < h.length) {
                if (h[e] == 0) {
                    break;
                }
                ++e;
            }
            this.value = StringCodec2.fromBytes(h, 0, e);
        } else if (this.type == 7) {
            // get the 4 bytes as ip address
            if (subj.content.length != 4) {
                throw new CodedException2(446, "Error decoding.");
            }
            // The four bytes are printed unsigned as dotted decimal, so 0x0A 0x00 0x00 0x01 gives
            // 10.0.0.1.
            this.value = (subj.content[0] & 0xff) + "." + (subj.content[1] & 0xff) + "." + (subj.content[2] & 0xff) + "." + (subj.content[3] & 0xff);
        } else {
            this.value = StringCodec2.fromBytes(subj.content);
        }
        // The lengths are copied from the sub-decoder, and parseEnd receives the index it
        // returned.
        this.headerLength = subj.headerLength;
        this.contentLength = subj.contentLength;
        return parseEnd(buffer, index);
    }
}
