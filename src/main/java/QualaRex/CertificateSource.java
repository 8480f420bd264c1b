package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A certificate store as CertificateEntry uses it: loaded from store data, then asked about the
 * certificate it selects by subject (or encoded bytes).
 */
interface CertificateSource
{
  public void load(int storeType, byte[] storeData, String password);

  public CertificateInfo getCertificateInfo(String subjectName, byte[] certificate);

  public String getDescription(String subjectName);

  public int getKeyType();

  public boolean hasPrivateKey(String subjectName);

  public PrivateKey getPrivateKey(String subjectName, String password);

  public PublicKey getPublicKey(String subjectName, byte[] certificate);

  public String getPublicKeyEncoded(String subjectName, byte[] certificate);

  public X509Certificate getX509Certificate();

  public Certificate[] getX509Chain(String subjectName);

  public void setX509Certificate(X509Certificate certificate);
}
