package QualaRex;

import java.util.Vector;

/**
 * What a certificate store reports about one certificate (or, for a loaded public key, about
 * that key): the encoded form, names, validity, key, serial, version, extensions and the MD5,
 * SHA-1 and SHA-256 fingerprints. The stores fill it under several member names.
 */
class CertificateInfo
{
  private byte[] encoded = new byte[0];
  private String alias = "";
  private String subject = "";
  private String subjectName = "";
  private String issuerName = "";
  private String friendlyName = "";
  private String validFrom = "";
  private String validTo = "";
  private String keyAlgorithm = "";
  private String keyType = "";
  private int keySize = 0;
  private String serialNumber = "";
  private String signatureAlgorithm = "";
  private String version = "";
  private String md5 = "";
  private String sha1 = "";
  private String sha256 = "";
  private String keyUsage = "";
  private Vector extensions = null;
  private boolean newKey = false;

  public byte[] getEncoded() { return encoded; }
  public byte[] getEncodedBytes() { return encoded; }
  public void setEncoded(byte[] value) { encoded = value == null ? new byte[0] : value; }
  /** The encoded certificate (or key) this info was built from. */
  public byte[] build() { return encoded; }

  public String getAlias() { return alias; }
  public void setAlias(String value) { alias = value; }

  /** The name the store finds this certificate by: its subject. */
  public String getHandle() { return getSubject(); }
  public String getSubject() { return subject.length() > 0 ? subject : subjectName; }
  public void setSubject(String value) { subject = value; }
  public String getSubjectName() { return subjectName; }
  public void setSubjectName(String value) { subjectName = value; }

  public String getIssuerName() { return issuerName; }
  public void setIssuerName(String value) { issuerName = value; }
  public void setIssuer(String value) { issuerName = value; }

  public String getFriendlyName() { return friendlyName; }
  public String getDescription() { return friendlyName; }
  public void setFriendlyName(String value) { friendlyName = value; }
  public void setComment(String value) { friendlyName = value; }
  public void setName(String value) { friendlyName = value; }

  public String getValidFrom() { return validFrom; }
  public void setValidFrom(String value) { validFrom = value; }
  public String getValidTo() { return validTo; }
  public void setValidTo(String value) { validTo = value; }

  public String getKeyAlgorithm() { return keyAlgorithm.length() > 0 ? keyAlgorithm : keyType; }
  public void setKeyAlgorithm(String value) { keyAlgorithm = value; }
  public void setKeyType(String value) { keyType = value; }
  public int getKeySize() { return keySize; }
  public void setKeySize(int value) { keySize = value; }

  public String getSerialNumber() { return serialNumber; }
  public void setSerialNumber(String value) { serialNumber = value; }
  public String getSignatureAlgorithm() { return signatureAlgorithm; }
  public void setSignatureAlgorithm(String value) { signatureAlgorithm = value; }

  /** The X.509 version number; 0 when unknown. */
  public int getVersion()
  {
    // Stores set the version as text such as "V3".
    try { return Integer.parseInt(version.trim().replaceFirst("^[Vv]", "")); }
    catch (NumberFormatException e) { return 0; }
  }
  public void setVersion(String value) { version = value == null ? "" : value; }

  /** The SHA-1 fingerprint. */
  public String getThumbprint() { return sha1; }
  /** The MD5 fingerprint. */
  public String getFingerprint() { return md5; }
  public String getSha256Fingerprint() { return sha256; }
  public void setMd5Fingerprint(String value) { md5 = value; }
  public void setMd5(String value) { md5 = value; }
  public void setSha1Fingerprint(String value) { sha1 = value; }
  public void setSha1(String value) { sha1 = value; }
  public void setSha256Fingerprint(String value) { sha256 = value; }
  public void setSha256(String value) { sha256 = value; }

  public Vector getExtensions() { return extensions; }
  public void setExtensions(Vector value) { extensions = value; }
  public String getKeyUsage() { return keyUsage; }

  /** True when the info describes a key made or loaded here rather than a stored certificate. */
  public boolean isNewKey() { return newKey; }
  public void setGenerated(boolean value) { newKey = value; }
  public void setFromPrivateKey(boolean value) { newKey = value; }
}
