package QualaRex;

/**
 * Derives keys from a password and a salt.
 *
 */
public class PasswordKeyDeriver
{
	/**
	 * Both the salt and the password are padded to a multiple of this length, and every
	 * intermediate value B is expanded to it.
	 */
	private static final int BLOCK_LENGTH = 64;

	private String hashAlgorithm = "MD5";
	
	private String password = "";

	private byte[] salt = new byte[0];

	public String getHashAlgorithm()
	{
		return hashAlgorithm;
	}
	
	public void setHashAlgorithm(String value)
	{
		hashAlgorithm = value;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String value)
	{
		password = value;
	}
	
	public byte[] getSalt()
	{
		return salt;
	}
	
	public void setSalt(byte[] value)
	{
		salt = value;
	}
	
	/**
	 * Fills the diversifier block with the byte 1 before deriving. Only this byte differs between
	 * deriveKeyA, deriveKeyB and deriveKeyC, so the three methods produce unrelated keys from the
	 * same password and salt.
	 */
	public byte[] deriveKeyA(int numIterations, int keyLength)
		throws Exception
	{
		byte[] info = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; i++)
			info[i] = 0x01;
		
		return deriveKey(numIterations, info, keyLength);
	}
	
	public byte[] deriveKeyB(int numIterations, int keyLength)
		throws Exception
	{
		byte[] info = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; i++)
			info[i] = 0x02;
		
		return deriveKey(numIterations, info, keyLength);
	}
	
	public byte[] deriveKeyC(int numIterations, int keyLength)
		throws Exception
	{
		byte[] info = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; i++)
			info[i] = 0x03;
		
		return deriveKey(numIterations, info, keyLength);
	}
	
	/**
	 * Implements the PKCS #12 key derivation algorithm
	 */
	private byte[] deriveKey(int numIterations, byte[] info, int keyLength)
		throws Exception
	{
		MessageDigestBase hash = MessageDigestBase.createByName(hashAlgorithm);
		
		int hLen = hash.getDigestSize() / 8;
		// This is the number of hash blocks needed to cover keyLength. For example, a 16-byte
		// digest and a 40-byte key give ceil(40/16) = 3 blocks.
		int c = (int)Math.ceil((double)keyLength / hLen);
		
		int numReps = BLOCK_LENGTH;

		// construct s and p
		byte[] s, p;
		
		if (salt == null || salt.length == 0)
			s = Constants.EMPTY_BYTES;
		else
		{
			// The salt is repeated cyclically up to a whole number of 64-byte blocks. For example,
			// a 20-byte salt becomes 64 bytes, and a 70-byte salt becomes 128 bytes. An empty or
			// null salt contributes nothing.
			int newLength = numReps * (int)Math.ceil((double)salt.length / numReps);
			s = new byte[newLength];
			for (int i = 0; i < s.length; i++)
				s[i] = salt[i % salt.length];
		}

		byte[] password = getPasswordUtf16();
		
		if (password == null || password.length == 0)
			p = Constants.EMPTY_BYTES;
		else
		{
			// The password is padded in the same way as the salt, using its UTF-16 bytes, which
			// include the two-byte terminator.
			int newLength = numReps * (int)Math.ceil((double)password.length / numReps);
			p = new byte[newLength];
			for (int i = 0; i < p.length; i++)
				p[i] = password[i % password.length];
		}

		ByteArrayBuilder dataBuffer = new ByteArrayBuilder();
		dataBuffer.appendBytes(s);
		dataBuffer.appendBytes(p);
		byte[] data = dataBuffer.toArray();	// combined S and P
		
		byte[] retVal = Constants.EMPTY_BYTES;

		for (int i = 0; i < c; i++)
		{
			hash.reset();
			// Hashes the diversifier block first and the combined S and P data second, so the
			// order of these two steps defines the output.
			hash.digestInto(info, 0, info.length, info, 0);
			hash.updateAndGetDigest(data, 0, data.length);
			byte[] buffer = CryptoUtil.getDigest(hash);
			
			// With numIterations of 1 or less, only the first hash is used.
			for (int iter = 1; iter < numIterations; iter++)
			{
				hash.reset();
				buffer = hash.digest(buffer);
			}

			// now create B by expanding buffer to numReps
			byte[] b = new byte[numReps];
			for (int iter = 0; iter < b.length; iter++)
				b[iter] = buffer[iter % buffer.length];
					
			// finally, use B to modify S and P
			for (int iter = 0; iter < data.length / numReps; iter++)
			{
				int carry = 1;
				for (int j = numReps - 1; j >= 0; j--)
				{
					int sum = carry + (data[iter * numReps + j] & 0xFF) + (b[j] & 0xFF);
					data[iter * numReps + j] = (byte)sum;
					carry = sum >> 8;
				}
			}

			// append buffer to result
			byte[] utf16Buffer = StringCodec2.copy(retVal);
			byte[] concat = new byte[utf16Buffer.length + buffer.length];
			java.lang.System.arraycopy(utf16Buffer, 0, concat, 0, utf16Buffer.length);
			java.lang.System.arraycopy(buffer, 0, concat, utf16Buffer.length, buffer.length);

			retVal = concat;
		}

		ByteArrayBuilder retValBuffer = new ByteArrayBuilder();
		retValBuffer.appendBytes(retVal);

		// Truncates the output to keyLength. The loop produced c whole digests, so the result is
		// never shorter than keyLength.
		return retValBuffer.subArray(0, keyLength);
	}
	
	private byte[] getPasswordUtf16()
		throws Exception
	{
		if (password.length() == 0)
			return Constants.EMPTY_BYTES;
		else
		{
			// Two extra zero bytes are reserved after the UTF-16BE text as a terminator. For
			// example, "ab" becomes 00 61 00 62 00 00. This assumes each char encodes to two
			// bytes.
			byte[] buffer = new byte[(password.length() + 1) * 2];
			byte[] source = password.getBytes("UTF-16BE");
			java.lang.System.arraycopy(source, 0, buffer, 0, source.length);
			return buffer;
		}
	}
}
