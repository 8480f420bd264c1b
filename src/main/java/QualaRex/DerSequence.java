/*
 * Encodes and decodes a constructed element of tag 48 that holds three children in fixed order.
 * Decoding parses the children one after another and returns the position reached as soon as one
 * reports it is not done, leaving the later children unread.
 */
package QualaRex;

class DerSequence extends BerDecoder2 {

    Asn1Integer2 first = new Asn1Integer2();
    BerDecoder2 second = new BerDecoder2();
    ResetTask third = new ResetTask();

    public DerSequence() {
        tag = 48;
    }

    @Override
    public void encode(BerCodec berCodec) throws EncodingException {
        BerCodec bcLocal = new BerCodec();
        first.encode(bcLocal);
        second.encode(bcLocal);
        third.encode(bcLocal);
        bcLocal.setTag (tag);
        berCodec.writeSubBlock (bcLocal.encodeResult());
    }

    @Override
    protected int decodeContent (byte[] buffer, int position) {
        int temp = position;
        temp = first.parse(buffer, temp);
        if (!first.done)
            return temp;
        temp=second.parse(buffer, temp);
        if (!second.done)
            return temp;
        temp=third.parse(buffer, temp);
        if (!third.done)
            return temp;
        return skipEndOfContents (buffer, temp);
    }
}
