/*
 * Holds a private key, a public key and a key size for subclasses to fill in. It also gives them a
 * KeyFactory lookup that uses a named provider only when a non-empty one is given.
 */
package QualaRex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairHolder
{
	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;
	protected int keySize = 0;

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	public int getKeySize()
	{
		return keySize;
	}

	public abstract int getSize();

	protected static KeyFactory getKeyFactory(String algorithm, String provider)
		throws Exception
	{
		if (provider != null && provider.length() > 0)
			return KeyFactory.getInstance(algorithm, provider);

		return KeyFactory.getInstance(algorithm);
	}
}
