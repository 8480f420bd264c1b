package QualaRex;

/**
 * HMAC using SHA-224.
 */
public class HmacSha224 extends AbstractHmac
{
  public HmacSha224() throws CryptoException
  {
    this(null);
  }

  public HmacSha224(byte[] key) throws CryptoException
  {
    super("SHA224", key);
  }
}
