package QualaRex;

class HeaderPacket
  extends BerDecoder2
{
  BerDecoder2 signonPart = new BerDecoder2();
  BerDecoder2 userPart = new BerDecoder2();
  
  public HeaderPacket()
  {
    expectedTag = 48;
  }
  
  @Override
  public void encode(BerCodec dest)
  {
    BerCodec innerBuffer = new BerCodec();
    signonPart.encode(innerBuffer);
    userPart.encode(innerBuffer);
    innerBuffer.wrap(expectedTag);
    dest.write(innerBuffer.toByteArray());
  }
  
  @Override
  protected int parseContent(byte[] bytes, int offset)
  {
    offset = signonPart.decode(bytes, offset);
    if (!signonPart.complete) {
      return offset;
    }
    offset = userPart.decode(bytes, offset);
    if (!userPart.complete) {
      return offset;
    }
    return parseEnd(bytes, offset);
  }
}
