/*
 * Declares the operations a key store backend offers: storing, importing and deleting key entries,
 * records and secrets; reading certificates, certificate chains, private and derived public keys;
 * listing, counting and looking up entries; signing data; and reloading. Only signatures are
 * given, so each behaviour comes from whichever class implements the interface.
 */
package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

interface KeyStoreAccess {
  public void storeKeyEntry(String alias, Certificate cert, PrivateKey key, String password, Certificate[] chain);

  public Certificate[] getCertificateChain(String alias);

  public void storeRecord(String alias, int type, int flags, KeyInfo2 keyInfo, KeyData rightEntry, Vector vector, String reference, int keyUsage, String description);

  public void importEntry(KeyEntryData entry) throws Exception;

  public void deleteEntry(String key);

  public KeyData decryptValue(String key, byte[] value);

  public KeyInfo2[] listEntries(String filter);

  public X509Certificate getRootCertificate();

  public int getEntryCount();

  public String lookupValue(String key, String path);

  public boolean containsEntry(String key);

  public String getEntryType(String alias);

  /**
   * The private key is read with an alias and a password, matching the password given when the
   * entry was stored through storeKeyEntry.
   */
  public PrivateKey getPrivateKey(String alias, String password);

  public String signData(String alias, byte[] data);

  public PublicKey derivePublicKey(String alias, byte[] publicKeyBytes);

  public void storeSecret(int id, byte[] data, String name);

  public void reload();

  public void setCertificate(X509Certificate cert);
}
