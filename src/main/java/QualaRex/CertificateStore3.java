/*
 * Declares a certificate store keyed by alias: it reads chains, private keys (with a password),
 * entry types and presence, and signs, encrypts to a string or derives a public key from supplied
 * data. getCertificate and size take no alias, and storeEntry and addCertificate add content.
 */
package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

abstract interface CertificateStore3
{
  public abstract Certificate[] getCertificateChain(String alias);
  
  public abstract CertificateInfo sign(String alias, byte[] data);
  
  public abstract X509Certificate getCertificate();
  
  public abstract int size();
  
  public abstract String getProperty(String key, String value);
  
  public abstract boolean hasEntry(String alias);
  
  public abstract String getEntryType(String alias);
  
  public abstract PrivateKey getPrivateKey(String alias, String password);
  
  public abstract String encryptToString(String alias, byte[] data);
  
  public abstract PublicKey derivePublicKey(String alias, byte[] data);
  
  public abstract void storeEntry(int type, byte[] data, String password);
  
  public abstract void addCertificate(X509Certificate certificate);
}
