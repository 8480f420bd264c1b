package QualaRex;

import java.security.MessageDigest;

/**
 * Hash algorithm of the MessageDigestBase2 family that hands the work on to
 * java.security.MessageDigest (Bouncy Castle for the algorithms the JDK lacks).
 */
class JavaDigest2 extends MessageDigestBase2
{
  private final MessageDigest engine;

  JavaDigest2(String algorithm, int bits)
  {
    digestLength = bits;
    engine = JcaDigests.lookup(algorithm);
  }

  @Override
  public void reset()
  {
    engine.reset();
  }

  @Override
  protected void update(byte[] data, int offset, int length)
  {
    if (data == null)
      throw new MissingArgumentException("data");
    engine.update(data, offset, length);
  }

  @Override
  protected byte[] finish()
  {
    return engine.digest();
  }
}
