package QualaRex;

/**
 * HMAC using RIPEMD-160.
 */
public class HmacRipemd160 extends AbstractHmac
{
  public HmacRipemd160() throws CryptoException
  {
    this(null);
  }

  public HmacRipemd160(byte[] key) throws CryptoException
  {
    super("RIPEMD160", key);
  }
}
