package QualaRex;

import java.math.BigInteger;

class RsaPrivateKeyFromDer extends KeyBase
{

	public RsaPrivateKeyFromDer(byte[] der, String password)
	{
		try
		{
			PacketBuffer2 dr = new PacketBuffer2(der);
			// The leading integer is read and discarded before the key numbers.
			dr.readInt();
			// Each part is read as an unsigned magnitude, so a high first bit never makes it
			// negative. The SSH2 key holds e, d, n, u, p and q, with u = p^-1 mod q; so p is
			// kept as the second prime, and u is then the CRT coefficient.
			publicExponent = new BigInteger(1, dr.readBitBytes());
			privateExponent = new BigInteger(1, dr.readBitBytes());
			modulus = new BigInteger(1, dr.readBitBytes());
			coefficient = new BigInteger(1, dr.readBitBytes());
			prime2 = new BigInteger(1, dr.readBitBytes());
			prime1 = new BigInteger(1, dr.readBitBytes());
		}
		catch (Exception e)
		{
			// Any parse failure is reported as a wrong password.
			throw new EncodingException(280,
					"Error decoding key: password was incorrect.");
		}

		setPassword(password);
	}
}
