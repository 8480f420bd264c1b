package QualaRex;

/**
 * The otherName form of a GeneralName: [0] IMPLICIT SEQUENCE { type-id OBJECT IDENTIFIER,
 * value [0] EXPLICIT ANY }.
 */
class OtherNameDecoder extends BerDecoder2
{
  ObjectIdentifier typeId = new ObjectIdentifier();
  ConstructedBlock value = new ConstructedBlock(0xA0);

  public OtherNameDecoder()
  {
    expectedTag = 0xA0;
  }

  @Override
  public void encode(BerCodec output) throws AsnException
  {
    BerCodec content = new BerCodec();
    typeId.encode(content);
    value.encode(content);
    content.setTag(tagValue());
    output.write(content.toByteArray());
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    offset = typeId.parse(data, offset);
    if (!typeId.done)
      return offset;
    offset = value.parse(data, offset);
    if (!value.done)
      return offset;
    return parseEnd(data, offset);
  }
}
