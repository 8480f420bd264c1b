package QualaRex;

/**
 * An ASN.1 element read from and written to a BerCodec2. The base form holds the raw content
 * octets under its tag; subclasses read and write their own structure.
 */
class AsnElement
{
  /** The tag written on encode and expected on decode. */
  int tag = 5;
  /** The raw content octets of the element. */
  byte[] content = new byte[0];
  /** Whether a decoded tag must equal tag. */
  boolean validateTag = true;
  /** Whether an optional element is present. */
  boolean present = true;

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  public void setValidateTag(boolean validateTag)
  {
    this.validateTag = validateTag;
  }

  public boolean isPresent()
  {
    return present;
  }

  public void setPresent(boolean present)
  {
    this.present = present;
  }

  public void encode(BerCodec2 codec) throws ErrorUtil
  {
    codec.writeBytesWithTag(content, tag);
  }

  public void decode(BerCodec2 codec) throws ErrorUtil
  {
    content = codec.readValue();
    checkTag(codec);
  }

  /** Decodes the element from its complete encoding. */
  public void decode(byte[] data) throws ErrorUtil
  {
    decode(new BerCodec2(data));
  }

  /** Returns the complete encoding of the element. */
  public byte[] getEncoded() throws ErrorUtil
  {
    BerCodec2 codec = new BerCodec2();
    encode(codec);
    return codec.toEncodedBytes();
  }

  /** Keeps the tag of the element just read from codec. */
  protected void readTag(BerCodec2 codec)
  {
    tag = codec.getIdentifier();
  }

  /** Checks the tag of the element just read from codec. */
  protected void checkTag(BerCodec2 codec) throws ErrorUtil
  {
    checkTagValue(codec.getIdentifier());
  }

  /** Checks the tag of the element whose content codec (from duplicate) reads. */
  protected void verifyTag(BerCodec2 codec) throws ErrorUtil
  {
    checkTagValue(codec.getExplicitTag());
  }

  private void checkTagValue(int found) throws ErrorUtil
  {
    if (validateTag && found != tag)
      throw new ErrorUtil(222, "ASN type mismatch. Expected: " + tag + " Found: " + found);
  }

  public void setContextTag(int tag)
  {
    setTag(tag);
  }
}
