/*
 * Encodes and decodes a BER SEQUENCE (tag 48) made of two child elements in order. Each child
 * accepts whatever tag it reads.
 */
package QualaRex;

class HeaderPacket
  extends BerDecoder2
{
  BerDecoder2 signonPart = new BerDecoder2();
  BerDecoder2 userPart = new BerDecoder2();
  
  public HeaderPacket()
  {
    expectedTag = 48;
    // The validity times are UTCTime (23) or GeneralizedTime (24); the tag read is kept.
    signonPart.setCheckTag(false);
    userPart.setCheckTag(false);
  }
  
  @Override
  public void encode(BerCodec dest)
  {
    // Both children are encoded into a separate buffer first, so the sequence length is known
    // before the outer tag is wrapped around them.
    BerCodec innerBuffer = new BerCodec();
    signonPart.encode(innerBuffer);
    userPart.encode(innerBuffer);
    innerBuffer.wrap(expectedTag);
    dest.write(innerBuffer.toByteArray());
  }
  
  @Override
  protected int parseContent(byte[] bytes, int offset)
  {
    // If a child is incomplete, the offset it stopped at is returned, so decoding can resume there
    // when more bytes arrive.
    offset = signonPart.decode(bytes, offset);
    if (!signonPart.complete) {
      return offset;
    }
    signonPart.useReadTag();
    offset = userPart.decode(bytes, offset);
    if (!userPart.complete) {
      return offset;
    }
    userPart.useReadTag();
    return parseEnd(bytes, offset);
  }
}
