package QualaRex;

import java.util.Vector;

/**
 * What a certificate store returns for the entry it found. The fields are kept in the record
 * that the stores fill: the certificate bytes as signature, the validity dates as username and
 * domain, the extensions as params, the issuer DN as algorithm, the alias as password, the key
 * algorithm as opaque, the key size as nonceCount, the serial number as realm, the signature
 * algorithm as nonce, the subject DN as cnonce, the MD5, SHA-1 and SHA-256 thumbprints as qop,
 * uri and httpMethod, the version as response, the key type as entityDigest and whether a
 * private key is held as authenticated. The getters below read them under their own names.
 */
public class KeyData extends DigestCredentials
{
  public String getAlias()
  {
    return getPassword();
  }

  /** The encoded certificate. */
  public byte[] getBytes()
  {
    return getSignature();
  }

  /** The certificate extensions (CertExtension). */
  public Vector getAttributes()
  {
    return getParams();
  }

  /** True when the entry holds a key but no certificate. */
  public boolean isDetached()
  {
    return getUsername().length() == 0 && getDomain().length() == 0;
  }

  public String getIssuerDn()
  {
    return getAlgorithm();
  }

  /** The common name of the issuer, or its whole DN when it has none. */
  public String getIssuerName()
  {
    return commonName(getAlgorithm());
  }

  public String getSubjectDn()
  {
    return getCnonce();
  }

  /** The common name of the subject, or its whole DN when it has none. */
  public String getSubjectName()
  {
    return commonName(getCnonce());
  }

  public String getSerialNumber()
  {
    return getRealm();
  }

  /** The serial number as hexadecimal digit pairs separated by colons. */
  public String getSerialText()
  {
    String serial = getRealm();
    if (serial.length() % 2 != 0)
      serial = "0" + serial;
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < serial.length(); i += 2)
    {
      if (i > 0)
        text.append(':');
      text.append(serial, i, i + 2);
    }
    return text.toString();
  }

  public String getKeyAlgorithm()
  {
    return getOpaque();
  }

  public void setKeyAlgorithm(String keyAlgorithm)
  {
    setOpaque(keyAlgorithm);
  }

  public String getSignatureAlgorithm()
  {
    return getNonce();
  }

  public String getNotBefore()
  {
    return getUsername();
  }

  public String getNotAfter()
  {
    return getDomain();
  }

  public String getVersionText()
  {
    return getResponse();
  }

  /** The SHA-1 thumbprint of the certificate. */
  public String getFingerprint()
  {
    return getUri();
  }

  /** The first octet of the key usage extension (2.5.29.15), or 0 when there is none. */
  public int getKeyUsageBits()
  {
    Vector extensions = getParams();
    for (int i = 0; extensions != null && i < extensions.size(); i++)
    {
      if (!(extensions.get(i) instanceof CertExtension))
        continue;
      CertExtension extension = (CertExtension) extensions.get(i);
      if (!"2.5.29.15".equals(extension.getOid()))
        continue;
      // The value is a BIT STRING: tag, length, unused-bit count, then the flags.
      byte[] value = extension.getValue();
      return value != null && value.length > 3 ? value[3] & 0xFF : 0;
    }
    return 0;
  }

  private static String commonName(String dn)
  {
    int start = dn.toUpperCase().indexOf("CN=");
    if (start < 0)
      return dn;
    start += 3;
    int end = dn.indexOf(',', start);
    return (end < 0 ? dn.substring(start) : dn.substring(start, end)).trim();
  }
}
