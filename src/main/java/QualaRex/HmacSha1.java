package QualaRex;

/**
 * HMAC using SHA-1.
 */
public class HmacSha1 extends AbstractHmac
{
  public HmacSha1() throws CryptoException
  {
    this(null);
  }

  public HmacSha1(byte[] key) throws CryptoException
  {
    super("SHA1", key);
  }
}
