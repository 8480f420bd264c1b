package QualaRex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base class holding a private and a public key.
 */
abstract class AbstractKeyPair
{
	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;
	protected int keySize = 0;

	/**
	 * 获取私钥
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * 获取公钥
	 */
	public PublicKey getPublicKey()
	{	
		return publicKey;
	}

	/**
	 * 获取密钥大小
	 */
	public int getKeySize()
	{
		return keySize;
	}

	/**
	 * 返回公钥类型
	 */
	public abstract int getKeyType();
	
	/**
	 * Returns a key factory for the algorithm, from the given provider if one is named.
	 * 
	 * @return The key factory.
	 */
	protected static KeyFactory getKeyFactory(final String algorithm, final String provName) throws Exception
	{
		// A null or empty provider name uses the default provider lookup.
		if(provName==null||provName.length()<=0)
			return KeyFactory.getInstance(algorithm);
		return  KeyFactory.getInstance(algorithm, provName);
	}
}
