package QualaRex;

/**
 * One certificate held by a CertificateStore5, with the alias it is found under, its key type
 * and whether its private key is held as well.
 */
class CertEntry
{
  CertificateChoice certificate = null;
  String alias = "";
  String keyType = "";
  boolean authenticated = false;
}
