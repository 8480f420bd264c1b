/*
 * Digest named "SHA224", optionally given an expected checksum; the default constructor passes
 * null.
 */
package QualaRex;

public class Sha224Digest extends DigestBase2
{
  public Sha224Digest() throws DigestException
  {
    this(null);
  }

  public Sha224Digest(byte[] checkSum) throws DigestException
  {
    super("SHA224",checkSum);
  }
}
