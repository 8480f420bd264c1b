package QualaRex;

import java.math.BigInteger;

/**
 * An RSA public key in the SSH2 "ssh-rsa" form, read after its algorithm name: the exponent and
 * then the modulus, each a length-prefixed block.
 */
class SshRsaPublicKey extends KeyBase
{
	public SshRsaPublicKey(PacketBuffer2 buf, String provider)
	{
		try
		{
			publicExponent = new BigInteger(1, buf.readBlock());
			modulus = new BigInteger(1, buf.readBlock());
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		setPassword(provider);
	}
}
