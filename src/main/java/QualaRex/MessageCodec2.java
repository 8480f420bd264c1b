/*
 * Encodes and decodes a tag 0x30 structure made of a prefix, a body and an optional trailer.
 * encode writes the parts into an inner codec and then wraps it with the tag. decodeContent reads
 * the parts in the same order and returns the offset reached as soon as a part is not fully
 * decoded.
 */
package QualaRex;

class MessageCodec2 extends BerDecoder2
{

  BerDecoder2 prefixCodec = new BerDecoder2();
  ByteFieldEncoder bodyCodec = new ByteFieldEncoder();
  BerDecoder2 trailerCodec = new BerDecoder2();

  private boolean started = false;

  public MessageCodec2()
  {
    tag = 0x30;
  }

  @Override
  public void encode(BerCodec out) throws EncodingException
  {
    BerCodec inner = new BerCodec();

    prefixCodec.encode(inner);
    bodyCodec.encode(inner);

    if (trailerCodec.isPresent())
      trailerCodec.encode(inner);

    inner.setTag(tag);
    out.writeBuffer(inner.encodeResult());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = prefixCodec.decodeFrom(data, offset);

    if (!prefixCodec.decoded)
      return offset;

    offset = bodyCodec.decodeFrom(data, offset);

    if (!bodyCodec.decoded)
      return offset;

    // started keeps the flag byte from being read more than once per instance.
    if (!started)
    {
      // If no byte follows the body, stop before reading the flag.
      if (offset >= data.length)
        return offset;

      readFlag(data, offset);
    }

    if (trailerCodec.isPresent())
    {
      offset = trailerCodec.decodeFrom(data, offset);

      if (!trailerCodec.decoded)
        return offset;
    }

    return skipEndOfContents(data, offset);
  }

  private void readFlag(byte data[], int offset)
  {
    // The trailer counts as present only when this byte equals 2. The offset is not advanced, so
    // the trailer codec starts at this same byte.
    int b = readByte(data, offset);
    trailerCodec.setPresent(b == 2);

    started = true;
  }
}
