package QualaRex;

import java.math.BigInteger;

class KeyParameters extends DsaKey
{
	// Read the key parts from the buffer; a decoding failure means the password was wrong.
	public KeyParameters(PacketBuffer3 keyBuffer, String password)
	{
		try
		{
			// The four parts must come in this order. Any failure, including a short buffer, is
			// reported as a wrong password.
			this.prime = new BigInteger(1, keyBuffer.readLengthPrefixed());
			this.subprime = new BigInteger(1, keyBuffer.readLengthPrefixed());
			this.generator = new BigInteger(1, keyBuffer.readLengthPrefixed());
			this.publicValue = new BigInteger(1, keyBuffer.readLengthPrefixed());

		}
		catch(Exception e)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		// Fill in our other DSA structures.
		loadKey(password);
	}
}
