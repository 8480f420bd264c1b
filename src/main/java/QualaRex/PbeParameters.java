package QualaRex;

/**
 * PKCS#12 PBE parameters: SEQUENCE { salt OCTET STRING, iterations INTEGER }.
 */
class PbeParameters extends BerDecoder2
{
  BerDecoder2 salt = new BerDecoder2();
  Asn1Integer2 iterations = new Asn1Integer2();

  public PbeParameters()
  {
    tag = 48;
    salt.setTag(4);
  }

  @Override
  public void encode(BerCodec output) throws AsnException
  {
    BerCodec content = new BerCodec();
    salt.encode(content);
    iterations.encode(content);
    content.setTag(tagValue());
    output.write(content.toByteArray());
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    offset = salt.parse(data, offset);
    if (!salt.done)
      return offset;
    offset = iterations.parse(data, offset);
    if (!iterations.done)
      return offset;
    return parseEnd(data, offset);
  }
}
