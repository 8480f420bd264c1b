package QualaRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HMAC-MD5 keyed with the input given up front (normalized to one block), applied to each later
 * input.
 */
class Md5Hasher extends AbstractScrambler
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
    this.input = normalizeKey(digest, input);

  }

  public byte[] hash(byte[] input)
  {
    // Create the output
    return hmac(digest, this.input, input);
  }
}
