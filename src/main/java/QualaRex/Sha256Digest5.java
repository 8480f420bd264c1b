package QualaRex;

/**
 * HMAC using SHA-256.
 */
public class Sha256Digest5 extends AbstractHmac
{
  public Sha256Digest5() throws CryptoException
  {
    this(null);
  }

  public Sha256Digest5(byte[] key) throws CryptoException
  {
    super("SHA256", key);
  }
}
