package QualaRex;

import java.math.BigInteger;

/**
 * An RSA public key in the SSH2 "ssh-rsa" form for CertificateStore4, read after its algorithm
 * name: the exponent and then the modulus, each a length-prefixed block.
 */
class SshRsaPublicKey4 extends KeyBase2
{
	public SshRsaPublicKey4(PacketBuffer3 buf, String provider)
	{
		try
		{
			publicExponent = new BigInteger(1, buf.readLengthPrefixed());
			modulus = new BigInteger(1, buf.readLengthPrefixed());
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		initKeys(provider);
	}
}
