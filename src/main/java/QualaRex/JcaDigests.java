package QualaRex;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Finds a java.security.MessageDigest by name, falling back to Bouncy Castle for the algorithms
 * the JDK lacks (MD4, RIPEMD-160).
 */
final class JcaDigests
{
	private JcaDigests()
	{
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
			catch (Exception bcError)
			{
				throw new IllegalStateException("Hash algorithm " + algorithm + " is not available.", bcError);
			}
		}
	}
}
