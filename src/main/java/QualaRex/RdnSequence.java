package QualaRex;

/**
 * A distinguished name as an RDNSequence: SEQUENCE OF RelativeDistinguishedName, each one an
 * RdnSequence6 (a SET of attribute type and value pairs).
 */
class RdnSequence extends StageChain
{
  public RdnSequence()
  {
    tag = 0x30;
  }

  public void add(BerDecoder2 rdn)
  {
    addStage(rdn);
  }

  @Override
  public void encode(BerCodec der) throws ProtocolException2
  {
    BerCodec out = new BerCodec();
    for (int i = 0; i < stages.size(); i++)
      ((BerDecoder2) stages.get(i)).encode(out);
    out.setTag(tag);
    der.write(out.toByteArray());
  }

  @Override
  protected BerDecoder2 createStage() { return new RdnSequence6(); }
}
