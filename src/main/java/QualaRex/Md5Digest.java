package QualaRex;

/**
 * Implements an MD5 digest.
 */
public class Md5Digest extends DigestBase2
{
  /**
   * Creates a new instance of Md5Digest
   */
  public Md5Digest()
    throws DigestException
  {
    // A null key is passed to DigestBase2 unchanged.
    this(null);
  }
  
  /**
   * Creates a new instance of Md5Digest
   *
   * @param key the key passed to the base digest, or null
   */
  public Md5Digest(byte[] key)
    throws DigestException
  {
    // The algorithm name "MD5" is passed to DigestBase2 together with the key.
    super("MD5", key);
  }
}
