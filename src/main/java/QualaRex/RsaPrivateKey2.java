package QualaRex;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * An RSA private key read from DER: a PKCS#1 RSAPrivateKey, or a PKCS#8 PrivateKeyInfo holding
 * one. The second argument names the security provider (empty for the default one).
 */
class RsaPrivateKey2 extends KeyBase
{
	public RsaPrivateKey2(byte[] der, String provider)
	{
		try
		{
			ASN1Sequence seq = ASN1Sequence.getInstance(der);
			// PrivateKeyInfo has its algorithm identifier (a SEQUENCE) second, RSAPrivateKey an
			// INTEGER.
			RSAPrivateKey key = seq.getObjectAt(1) instanceof ASN1Sequence
				? RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(seq).parsePrivateKey())
				: RSAPrivateKey.getInstance(seq);
			modulus = key.getModulus();
			publicExponent = key.getPublicExponent();
			privateExponent = key.getPrivateExponent();
			prime1 = key.getPrime1();
			prime2 = key.getPrime2();
			exponent1 = key.getExponent1();
			exponent2 = key.getExponent2();
			coefficient = key.getCoefficient();
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		setPassword(provider);
	}
}
