package QualaRex;

import java.math.BigInteger;

/**
 * Base of the RSA keys that CertificateStore loads: the key numbers as read from the key data,
 * and the JCA key pair built from them by setPassword (the name of the provider to use, or
 * empty for the default one).
 */
abstract class KeyBase extends KeyPairHolder
{
	protected BigInteger modulus = null;
	protected BigInteger publicExponent = null;
	protected BigInteger privateExponent = null;
	protected BigInteger prime1 = null;
	protected BigInteger prime2 = null;
	protected BigInteger exponent1 = null;
	protected BigInteger exponent2 = null;
	protected BigInteger coefficient = null;

	protected KeyBase()
	{
		// 1 marks an RSA key; getSize gives the bit length.
		keySize = 1;
	}

	/** Builds the public key and, when a private exponent is known, the private key. */
	protected void setPassword(String provider)
	{
		KeyBase2 k = new KeyBase2() {};
		k.modulus = modulus;
		k.publicExponent = publicExponent;
		k.privateExponent = privateExponent;
		k.prime1 = prime1;
		k.prime2 = prime2;
		k.exponent1 = exponent1;
		k.exponent2 = exponent2;
		k.coefficient = coefficient;
		k.initKeys(provider);
		publicKey = k.getPublicKey();
		privateKey = k.getPrivateKey();
	}

	@Override
	public int getSize()
	{
		return modulus != null ? modulus.bitLength() : 0;
	}
}
