/*
 * Declares a class with no members beyond those of CertStoreBase.
 */
package QualaRex;

class KeyStoreCertStoreAdapter
  extends CertStoreBase
{}
