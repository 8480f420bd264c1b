/*
 * Encodes and decodes a tag 0x30 structure of a prefix and a payload. encode writes both into an
 * inner codec, closes the sequence and copies the encoded bytes out. decodeContent reads them in
 * order, stopping at the current offset if either is incomplete.
 */
package QualaRex;

class SimpleMessageCodec extends BerDecoder2
{

  BerDecoder2 prefixCodec = new BerDecoder2();
  SetOfAttributeValues payloadCodec = new SetOfAttributeValues();

  public SimpleMessageCodec()
  {
    tag = 0x30;
  }

  @Override
  public void encode(BerCodec out) throws CodedException
  {
    BerCodec inner = new BerCodec();

    prefixCodec.encode(inner);
    payloadCodec.encode(inner);

    inner.closeSequence();

    out.writeBytes(inner.getEncoded());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = prefixCodec.decodeFrom(data, offset);

    if (!prefixCodec.decoded)
      return offset;

    offset = payloadCodec.decodeFrom(data, offset);

    if (!payloadCodec.decoded)
      return offset;

    return skipEndOfContents(data, offset);
  }
}
