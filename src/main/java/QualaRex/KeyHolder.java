package QualaRex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base of the RSA and DSA key holders: the JCA key pair built from the key data, and the key type
 * code (1 RSA, 2 DSA) in keySize.
 */
abstract class KeyHolder
{
	/** The key type code: 1 RSA, 2 DSA. */
	protected int keySize = 0;
	protected PublicKey publicKey = null;
	protected PrivateKey privateKey = null;

	/** The key length in bits. */
	public abstract int getKeyType();

	public int getKeySize()
	{
		return keySize;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/** The key factory of the named provider, or of the first provider that has the algorithm. */
	protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
	{
		if (provider == null || provider.length() == 0)
			return KeyFactory.getInstance(algorithm);
		return KeyFactory.getInstance(algorithm, provider);
	}
}
