/*
 * Reads key numbers from two length-prefixed buffers, then calls initKeys with the password.
 */
package QualaRex;

import java.math.BigInteger;

class PasswordKeyCipher extends KeyBase2
{
	public PasswordKeyCipher(PacketBuffer3 publicKey, PacketBuffer3 privateKey, String password)
	{
		try
		{
			// Fields are read in a fixed order, each as a non-negative BigInteger (signum 1), and
			// any decoding failure is reported as error 280.
			this.publicExponent = new BigInteger(1, publicKey.readLengthPrefixed());
			this.modulus = new BigInteger(1, publicKey.readLengthPrefixed());

			this.privateExponent = new BigInteger(1, privateKey.readLengthPrefixed());
			this.prime1 = new BigInteger(1, privateKey.readLengthPrefixed());
			this.prime2 = new BigInteger(1, privateKey.readLengthPrefixed());
			this.coefficient = new BigInteger(1, privateKey.readLengthPrefixed());
		}
		catch(Exception e)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		initKeys(password);
	}
}
