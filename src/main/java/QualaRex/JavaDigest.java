package QualaRex;

import java.security.MessageDigest;

/**
 * Hash algorithm of the MessageDigestBase family that hands the work on to
 * java.security.MessageDigest (Bouncy Castle for the algorithms the JDK lacks).
 */
class JavaDigest extends MessageDigestBase
{
    private final MessageDigest engine;

    JavaDigest(String algorithm, int bits)
    {
        bufferedBytes = bits;
        engine = JcaDigests.lookup(algorithm);
    }

    @Override
    public void reset()
    {
        engine.reset();
    }

    @Override
    protected void update(byte[] input, int offset, int len)
    {
        if (input == null)
            throw new NullArgumentException("data");
        engine.update(input, offset, len);
    }

    @Override
    protected byte[] finalizeDigest()
    {
        return engine.digest();
    }
}
