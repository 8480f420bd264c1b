package QualaRex;

import java.math.BigInteger;

class RsaPrivateKeyFromDer extends KeyBase
{

	public RsaPrivateKeyFromDer(byte[] der, String password)
	{
		try
		{
			DerReader dr = new DerReader(der);
			// The leading integer is read and discarded before the key numbers.
			dr.readInt();
			// Each part is read as an unsigned magnitude, so a high first bit never makes it
			// negative.
			modulus = new BigInteger(1, dr.readBitBytes());
			publicExponent = new BigInteger(1, dr.readBitBytes());
			privateExponent = new BigInteger(1, dr.readBitBytes());
			prime1 = new BigInteger(1, dr.readBitBytes());
			prime2 = new BigInteger(1, dr.readBitBytes());
			exponent1 = new BigInteger(1, dr.readBitBytes());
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
