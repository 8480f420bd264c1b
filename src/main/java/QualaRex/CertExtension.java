package QualaRex;

/**
 * An X.509 extension: SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING }.
 */
class CertExtension extends BerDecoder2
{
  ObjectIdentifier extnId = new ObjectIdentifier();
  /** The critical flag; written only when present. */
  BerDecoder2 critical = new BerDecoder2();
  RawBytesElement extnValue = new RawBytesElement();
  private boolean criticalChecked = false;

  public CertExtension()
  {
    expectedTag = 48;
    critical.setTag(1);
    critical.setEnabled(false);
  }

  public CertExtension(String oid, byte[] value, boolean isCritical)
  {
    this();
    extnId.value = oid;
    extnValue.content = value;
    critical.setEnabled(isCritical);
    critical.content = new byte[] { (byte)(isCritical ? 0xFF : 0) };
  }

  public String getOid()
  {
    return extnId.oidString != null ? extnId.oidString : extnId.value;
  }

  public byte[] getValue()
  {
    return extnValue.content;
  }

  public void setValue(byte[] value)
  {
    extnValue.content = value;
    extnValue.value = null;
  }

  public boolean isCritical()
  {
    if (!critical.isEnabled())
      return false;
    return critical.content.length > 0 && critical.content[0] != 0;
  }

  @Override
  public void encode(BerCodec output) throws AsnException
  {
    BerCodec content = new BerCodec();
    extnId.encode(content);
    if (critical.isEnabled())
      critical.encode(content);
    extnValue.encode(content);
    content.setTag(expectedTag);
    output.write(content.toByteArray());
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    offset = extnId.parse(data, offset);
    if (!extnId.done)
      return offset;
    if (!criticalChecked)
    {
      // The BOOLEAN is optional; it is there only when the next tag is 1.
      if (offset >= data.length)
        return offset;
      critical.setEnabled(readUnsigned(data, offset) == 1);
      criticalChecked = true;
    }
    if (critical.isEnabled())
    {
      offset = critical.parse(data, offset);
      if (!critical.done)
        return offset;
    }
    offset = extnValue.parse(data, offset);
    if (!extnValue.done)
      return offset;
    return parseEnd(data, offset);
  }
}
