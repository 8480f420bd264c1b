package QualaRex;

/**
 * One certificate held by a store: its decoded structure, and the encoded bytes it was read from.
 */
class CertificateItem
{
  DerBody cert = new DerBody();
  private byte[] encoded = null;

  /**
   * Decodes the DER bytes of a certificate; data that is not a certificate is refused with code 271.
   */
  public void setEncoded(byte[] data)
  {
    DerBody parsed = new DerBody();
    try
    {
      parsed.decode(data);
    }
    catch (EncodingException ex)
    {
      throw ex;
    }
    catch (RuntimeException ex)
    {
      throw new EncodingException(ex, 271, "Invalid certificate.");
    }
    cert = parsed;
    encoded = StringCodec2.copyOf(data);
  }

  /** The encoded certificate: the bytes it was read from, else the encoding of its structure. */
  public byte[] getEncodedBytes()
  {
    return encoded != null ? encoded : cert.getBytes();
  }
}
