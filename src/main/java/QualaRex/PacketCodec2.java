/*
 * Encodes and decodes a constructed element with tag 48 made of two IntegerValue parts, the header
 * first and then the body.
 */
package QualaRex;

class PacketCodec2 extends BerDecoder2
{
    IntegerValue headerCodec = new IntegerValue();
    IntegerValue bodyCodec = new IntegerValue();

    public PacketCodec2()
    {
        this.tag = 48;
    }

    @Override
    public void serialize(BerCodec codec) throws CodedException
    {
        // Both parts are written into a separate codec so the outer tag can be applied to them as
        // a unit before the bytes are copied into the caller's codec.
        BerCodec reader = new BerCodec();

        this.headerCodec.serialize(reader);
        this.bodyCodec.serialize(reader);

        reader.setTag(this.tag);

        codec.write(reader.getEncoded());
    }

    @Override
    protected int decodeFrame(byte[] data, int offset)
    {
        // Decoding is conditional: the body is read only if the header was present, and the end
        // step only if both were; the returned offset is where decoding stopped.
        int nextOffset = headerCodec.decode(data, offset);

        if (this.headerCodec.present)
        {
            nextOffset = bodyCodec.decode(data, nextOffset);

            if (this.bodyCodec.present)
            {
                nextOffset = decodeEnd(data, nextOffset);
            }
        }

        return nextOffset;
    }
}
