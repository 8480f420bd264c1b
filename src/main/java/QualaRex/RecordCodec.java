/*
 * Encodes and decodes a record made of a header field followed by a body, under its own tag set in
 * the constructor.
 */
package QualaRex;

class RecordCodec extends BerDecoder2
{
    ByteFieldEncoder header = new ByteFieldEncoder();
    BerDecoder2 body = new BerDecoder2();


    public RecordCodec()
    {
        super.tag = 48;
    }


    @Override
    public void encode(BerCodec target) throws EncodingException
    {
        // Both parts are written into a scratch codec first, so they can be tagged and written out
        // as one buffer.
        BerCodec sub = new BerCodec();

        header.encode(sub);
        body.encode(sub);

        sub.setTag(tag);
        target.writeBuffer(sub.encodeResult());
    }

    @Override
    protected int decodeContent(byte[] bytes, int offset)
    {
        offset = header.decodeFrom(bytes, offset);
        // If a part is incomplete, decoding stops and returns the offset reached so far.
        if(!header.complete) return offset;

        offset = body.decodeFrom(bytes, offset);
        if(!body.complete) return offset;

        return skipEndOfContents(bytes, offset);
    }

}
