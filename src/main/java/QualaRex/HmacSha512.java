package QualaRex;

/**
 * HMAC using SHA-512.
 */
public class HmacSha512 extends AbstractHmac
{
  public HmacSha512() throws CryptoException
  {
    this(null);
  }

  public HmacSha512(byte[] key) throws CryptoException
  {
    super("SHA512", key);
  }
}
