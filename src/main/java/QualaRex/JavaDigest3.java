package QualaRex;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hash algorithm of the DigestBase3 family that hands the work on to java.security.MessageDigest,
 * with Bouncy Castle for the algorithms the JDK lacks (RIPEMD-160).
 */
class JavaDigest3 extends DigestBase3
{
	private final MessageDigest engine;

	protected JavaDigest3(String algorithm, int bits)
	{
		hashSize = bits;
		engine = lookup(algorithm);
	}

	static MessageDigest lookup(String algorithm)
	{
		try
		{
			return MessageDigest.getInstance(algorithm);
		}
		catch (Exception ex)
		{
			if (Security.getProvider("BC") == null)
				Security.addProvider(new BouncyCastleProvider());
			try
			{
				return MessageDigest.getInstance(algorithm, "BC");
			}
			catch (Exception ex2)
			{
				throw new IllegalStateException("Hash algorithm " + algorithm + " is not available.", ex2);
			}
		}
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
