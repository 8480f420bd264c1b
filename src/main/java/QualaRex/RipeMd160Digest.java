package QualaRex;

/**
 * A specialized DigestBase2 that does the RIPEMD160 hash.
 */
public class RipeMd160Digest extends DigestBase2
{
  /**
   * Creates an instance of the RipeMd160Digest class without a key.
   * 
   * @throws DigestException
   */
  public RipeMd160Digest() throws DigestException
  {
    // A null key gives an instance with no key assigned.
    this(null);
  }

  /**
   * Creates an instance of the RipeMd160Digest class with a key assigned.
   * 
   * @param sharedKey The HMAC key.
   * @throws DigestException
   */
  public RipeMd160Digest(byte[] sharedKey) throws DigestException
  {
    // The "RIPEMD160" name is passed to DigestBase2, which chooses the hash by this name.
    super("RIPEMD160", sharedKey);
  }
}
