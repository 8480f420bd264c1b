package QualaRex;

import java.math.BigInteger;

/**
 * An RSA key from the parts of an XML RSAKeyValue (unsigned bytes; absent parts are null). The
 * second argument names the security provider (empty for the default one).
 */
class RsaXmlKey extends RsaKeyBase
{
	public RsaXmlKey(RsaXmlParts parts, String provider)
	{
		modulus = toNumber(parts.modulus);
		publicExponent = toNumber(parts.publicExponent);
		privateExponent = toNumber(parts.privateExponent);
		prime1 = toNumber(parts.primeP);
		prime2 = toNumber(parts.primeQ);
		exponent1 = toNumber(parts.primeExponentP);
		exponent2 = toNumber(parts.primeExponentQ);
		coefficient = toNumber(parts.crtCoefficient);

		load(provider);
	}

	private static BigInteger toNumber(byte[] value)
	{
		return value == null || value.length == 0 ? null : new BigInteger(1, value);
	}
}
