package QualaRex;

/**
 * A certificate of a store together with what the store knows about it.
 */
class CertEntry2
{
  CertificateItem item;
  String subject = "";
  String comment = "";
  String keyType = "";
  /** A second name: the PKCS#12 friendlyName attribute. */
  String localKeyId = "";
  /** Whether the certificate was made from a loaded private key rather than read. */
  boolean fromKey = false;
}
