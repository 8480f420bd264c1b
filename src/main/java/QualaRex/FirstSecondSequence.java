/*
 * Models a SEQUENCE of an Asn1Integer2 followed by a generic BerDecoder2 element. Encoding nests
 * both inside tag 48, and decoding reads them back in the same order.
 */
package QualaRex;

class FirstSecondSequence extends BerDecoder2
{
    Asn1Integer2 first = new Asn1Integer2();
    BerDecoder2 second = new BerDecoder2();

    public FirstSecondSequence()
    {
        // constructed SEQUENCE tag
        tag = 48;
    }

    @Override
    public void encode(BerCodec codec) throws EncodingException
    {
        BerCodec myCodec = new BerCodec();

        first.encode(myCodec);
        second.encode(myCodec);

        myCodec.setTag(tag);
        codec.writeBuffer(myCodec.encodeResult());
    }

    @Override
    protected int decodeContent(byte[] blocks, int blockIdx)
    {
        // Each field decodes from where the previous one stopped. If one is incomplete, the
        // position reached is returned without reading further, so the end-of-contents check runs
        // only after both fields are complete.
        blockIdx = first.decode(blocks, blockIdx);

        if (!first.complete)
            return blockIdx;
        blockIdx = second.decode(blocks, blockIdx);
        if (!second.complete)
            return blockIdx;

        return skipEndOfContents(blocks, blockIdx);
    }
}
