package QualaRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helper that digests its input once up front and pairs it with each later input.
 */
class Md5Hasher extends DigestHelper
{

  byte[] input;
  MessageDigest digest;
  
  Md5Hasher(byte[] input) throws CodedException2
  {
    try
    {
      this.digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException caught)
    {
      throw new CodedException2(caught);
    }

    // Create the input
    this.input = digestOnce(digest, input);

  }

  public byte[] hash(byte[] input)
  {
    // Create the output
    return digestPair(digest, this.input, input);
  }
}
