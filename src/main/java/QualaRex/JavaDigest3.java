package QualaRex;

import java.security.MessageDigest;

/**
 * Hash algorithm of the DigestBase3 family that hands the work on to java.security.MessageDigest
 * (Bouncy Castle for the algorithms the JDK lacks).
 */
class JavaDigest3 extends DigestBase3
{
	private final MessageDigest engine;

	protected JavaDigest3(String algorithm, int bits)
	{
		hashSize = bits;
		engine = JcaDigests.lookup(algorithm);
	}

	@Override
	public void reset()
	{
		engine.reset();
	}

	@Override
	protected void update(byte[] input, int offset, int length)
	{
		if (input == null)
			throw new NullParamException("data");
		engine.update(input, offset, length);
	}

	@Override
	protected byte[] doFinal()
	{
		hashValue = engine.digest();
		return hashValue;
	}
}
