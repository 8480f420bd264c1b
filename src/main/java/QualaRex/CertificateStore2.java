/*
 * Declares operations on entries named by String arguments: storing and removing them, renaming
 * them, listing them as KeyInfo2 arrays, and reading certificates, chains and keys back. No
 * behavior is defined here, so what each name means is left to implementations.
 */
package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public interface CertificateStore2
{
   void setSigningCertificate(X509Certificate x509certificate);
   
   X509Certificate getSigningCertificate();
   
   String computeMac(byte[] bytes, long l, int i);
   
   /**
    * queueTransfer and scheduleTransfer take exactly the same parameter list; only the
    * implementation distinguishes them.
    */
   void queueTransfer
   (String string, int i, int j, KeyInfo2 certificateentry2,
    EncryptedBlob responserecord, Vector vector, String other, int k,
    String extra);
   
   /**
    * Takes a single certificate as well as a certificate array alongside the private key.
    */
   void installKeyEntry
      (String string, Certificate certificate, PrivateKey privatekey,
       String other, Certificate[] certificates);
   
   void scheduleTransfer
      (String string, int i, int j, KeyInfo2 certificateentry2,
       EncryptedBlob responserecord, Vector vector, String other, int k,
       String extra);
   
   PublicKey loadPublicKey(String string, byte[] bytes);
   
   void removeEntry(String string);
   
   KeyInfo2[] listSlots(String string);
   
   boolean hasEntry(String string);
   
   EncryptedBlob unwrapBlob(String string, byte[] bytes);
   
   void putBlob(int i, byte[] bytes, String string);
   
   PrivateKey loadPrivateKey(String string, String other);
   
   /**
    * The only method here declared to throw a checked exception; callers must handle Exception.
    */
   void importProfile(JavaCertificateStore javacertificatestore)
      throws Exception;
   
   void storeSecret
      (String string, String second, String third, int i);
   
   void renameEntry(String string, String other);
   
   Certificate[] getCertificateChain(String string);
   
   void reset();
   
   void storeSecretBytes(byte[] bytes, String string, String other, int i);
   
   String describeEntry(String string);
   
   String encryptToString(String string, byte[] bytes);
   
   int getEntryCount();
   
   String resolveAlias(String string, String other);
}
