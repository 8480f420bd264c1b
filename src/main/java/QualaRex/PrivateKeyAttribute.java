package QualaRex;

/**
 * An X.509 extension: SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING }; the critical flag is written only when present.
 */
class PrivateKeyAttribute extends AsnElement
{
  StringAttribute extnId = new StringAttribute();
  AsnElement critical = new AsnElement();
  ByteArrayValue extnValue = new ByteArrayValue();

  public PrivateKeyAttribute()
  {
    tag = 48;
    critical.setTag(1);
    critical.setPresent(false);
  }

  /** Whether the element's own SEQUENCE tag is checked when it is decoded. */
  public void setTagged(boolean tagged)
  {
    setValidateTag(tagged);
  }

  @Override
  public void encode(BerCodec2 parent) throws ErrorUtil
  {
    BerCodec2 inner = new BerCodec2();
    extnId.encode(inner);
    if (critical.isPresent())
      critical.encode(inner);
    extnValue.encode(inner);
    inner.setExplicitTag(tag);
    parent.writeRaw(inner.toEncodedBytes(), inner.isDefinite(), inner.getByteCount(), inner.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 parent) throws ErrorUtil
  {
    BerCodec2 inner = parent.duplicate();
    verifyTag(inner);
    extnId.decode(inner);
    // The optional BOOLEAN (tag 1) comes before the value.
    critical.setPresent(inner.peekOrNegative() == 1);
    if (critical.isPresent())
      critical.decode(inner);
    extnValue.decode(inner);
    inner.skipEndMarker();
  }
}
