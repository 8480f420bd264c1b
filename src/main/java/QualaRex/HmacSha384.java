/*
 * Configures AbstractHmac with the digest name "SHA384"; the no-argument constructor passes a null
 * key.
 */
package QualaRex;

/**
 * HMAC using SHA-384.
 */
public class HmacSha384 extends AbstractHmac
{
  public HmacSha384() throws CryptoException
  {
    this(null);
  }

  public HmacSha384(byte[] key) throws CryptoException
  {
    super("SHA384", key);
  }
}
