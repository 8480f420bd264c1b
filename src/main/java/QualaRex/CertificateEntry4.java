package QualaRex;

/**
 * Binds together all information about an exported certificate entry. <br><br><b>NOTE:</b> This class is intended internally (for storing certificate informations) and is not very useful to the end user.
 */
public class CertificateEntry4 extends BaseCookie
{
  /** Alias of the certificate to extract. */
  private String alias = "";
  /** The encoded certificate. */
  private byte[] encoded = {};
  /** A flag indicating whether the certificate is also trusted. */
  private boolean trusted = false;

  /** Stores together informations about a certificate entry. */
  public CertificateEntry4(String alias, byte[] encoded, boolean trusted)
  {
    this.alias = alias;
    // The array is stored as given and returned as is by getEncoded, with no copy, so changes made
    // by the caller are visible here.
    this.encoded = encoded;
    this.trusted = trusted;
  }

  /** Returns the internal alias. */
  public String getAlias()
  {
    return alias;
  }

  /** Returns the stored encoded certificate. */
  public byte[] getEncoded()
  {
    return encoded;
  }

  /** Returns true if the certificate has also been trusted. */
  public boolean isTrusted()
  {
    return trusted;
  }
  
  /** Create a copy of this object */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Shallow clone: the clone shares the encoded array with this object.
    return super.clone();
  }
}
