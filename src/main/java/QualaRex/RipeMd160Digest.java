package QualaRex;

/**
 * A specialized DigestBase2 that does the RIPEMD160 hash.
 */
public class RipeMd160Digest extends DigestBase2
{
  /**
   * Creates an instance of the RipeMd160Digest class without a key.
   * 
   * @throws ConfigException
   */
  public RipeMd160Digest() throws ConfigException
  {
    // A null key gives an instance with no key assigned.
    this(null);
  }

  /**
   * Creates an instance of the RipeMd160Digest class with a key assigned.
   * 
   * @param sharedKey The HMAC key.
   * @throws ConfigException
   */
  public RipeMd160Digest(byte[] sharedKey) throws ConfigException
  {
    // The "RIPEMD160" name is passed to DigestBase2, which chooses the hash by this name.
    super("RIPEMD160", sharedKey);
  }
}
