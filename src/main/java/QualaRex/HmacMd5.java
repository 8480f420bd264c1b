package QualaRex;

/**
 * HMAC using MD5.
 */
public class HmacMd5 extends AbstractHmac
{
  public HmacMd5() throws CryptoException
  {
    this(null);
  }

  public HmacMd5(byte[] key) throws CryptoException
  {
    super("MD5", key);
  }
}
