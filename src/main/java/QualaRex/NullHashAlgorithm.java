package QualaRex;

import java.security.MessageDigest;

/**
 * The MD5 and SHA-1 digests of the same input joined, 16 + 20 = 36 bytes (the TLS "md5sha1"
 * hash); RSA signs it without a DigestInfo prefix.
 */
public class NullHashAlgorithm extends MessageDigestBase2
{
  private final MessageDigest md5 = JcaDigests.lookup("MD5");
  private final MessageDigest sha1 = JcaDigests.lookup("SHA-1");

  public NullHashAlgorithm()
  {
    digestLength = 288;
  }

  @Override
  public void reset()
  {
    md5.reset();
    sha1.reset();
  }

  @Override
  protected void update(byte[] data, int offset, int length)
  {
    md5.update(data, offset, length);
    sha1.update(data, offset, length);
  }

  @Override
  protected byte[] finish()
  {
    byte[] result = new byte[36];
    System.arraycopy(md5.digest(), 0, result, 0, 16);
    System.arraycopy(sha1.digest(), 0, result, 16, 20);
    return result;
  }
}
