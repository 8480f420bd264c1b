/*
 * Encodes and decodes a tag 0x30 structure of a header followed by a payload. Both are written
 * into an inner codec and tagged, or read in order, stopping at the current offset if either is
 * incomplete.
 */
package QualaRex;

class RecordCodec3 extends BerDecoder2
{
  StreamFilterAdapter headerCodec = new StreamFilterAdapter();
  BerDecoder2 payloadCodec = new BerDecoder2();

  public RecordCodec3()
  {
    tag = 0x30;
  }

  @Override
  public void encode(BerCodec out) throws EncodingException
  {
    BerCodec inner = new BerCodec();

    headerCodec.encode(inner);
    payloadCodec.encode(inner);

    inner.setTag(tag);
    out.writeBuffer(inner.encodeResult());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = headerCodec.decodeFrom(data, offset);

    if (!headerCodec.decoded)
      return offset;

    offset = payloadCodec.decodeFrom(data, offset);

    if (!payloadCodec.decoded)
      return offset;

    return skipEndOfContents(data, offset);
  }
}
