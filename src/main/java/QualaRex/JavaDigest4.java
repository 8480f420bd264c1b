package QualaRex;

import java.security.MessageDigest;

/**
 * Hash algorithm of the DigestBase family that hands the work on to java.security.MessageDigest
 * (Bouncy Castle for the algorithms the JDK lacks).
 */
class JavaDigest4 extends DigestBase
{
	private final MessageDigest engine;

	JavaDigest4(String algorithm, int bits)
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
	protected void update(byte[] input, int offset, int length)
	{
		if (input == null)
			throw new NullParameterException("data");
		engine.update(input, offset, length);
	}

	@Override
	protected byte[] doFinal()
	{
		digestValue = engine.digest();
		return digestValue;
	}
}
