package QualaRex;

/**
 * A PKCS #12 CertBag: SEQUENCE { certId OBJECT IDENTIFIER, certValue [0] EXPLICIT OCTET STRING }.
 */
class PkcsContentInfo extends AsnElement
{
  DnSetItem contentType = new DnSetItem();
  EncryptedContent content3 = new EncryptedContent(160);

  public PkcsContentInfo()
  {
    tag = 48;
  }

  @Override
  public void encode(BerCodec2 parent) throws ErrorUtil
  {
    BerCodec2 inner = new BerCodec2();
    contentType.encode(inner);
    content3.encode(inner);
    inner.setExplicitTag(tag);
    parent.writeRaw(inner.toEncodedBytes(), inner.isDefinite(), inner.getByteCount(), inner.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 parent) throws ErrorUtil
  {
    BerCodec2 inner = parent.duplicate();
    verifyTag(inner);
    contentType.decode(inner);
    content3.decodeAs(inner, new ByteArrayValueSubclass());
    inner.skipEndMarker();
  }
}
