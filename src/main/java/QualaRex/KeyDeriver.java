package QualaRex;

/**
 * An object to generate a predictible array of bytes based on a
 * password, salt, and iteration count
 */
public class KeyDeriver
{
	private String algorithm = "MD5";
	private String password = "";
	private byte[] salt = new byte[0];

	/**
	 * Sets the algorithm for key derivation.
	 * @param algorithm Hash algorithm to use
	 */
	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	/**
	 * Sets the password for key derivation.
	 * @param password Password to use for key derivation.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Sets the salt for key derivation.
	 * @param salt Salt to use for key derivation.
	 */
	public void setSalt(byte[] salt)
	{
		this.salt = salt;
	}

	/**
	 * Returns an array of bytes based on the password, salt, and
	 * iteration count that can be used as secret key material for
	 * a cipher.
	 */
	public byte[] deriveKeyMaterial(int num_iters, int num_bytes)throws Exception
	{
		// The 64-byte block of all 1s, 2s or 3s makes key, IV and MAC derivations give different
		// output for the same password and salt.
		byte[] purpose = new byte[64];
		for(int i=0; i<64; i++)
			purpose[i] = (byte)1;
		return deriveBytes(num_iters, purpose, num_bytes);
	}

	/**
	 * Returns an array of bytes based on the password, salt, and
	 * iteration count that can be used as the IV (i.e. initialization
	 * vector) for a cipher.
	 */
	public byte[] deriveIv(int num_iters, int num_bytes)throws Exception
	{
		byte[] purpose = new byte[64];
		for(int i=0; i<64; i++)
			purpose[i] = (byte)2;
		return deriveBytes(num_iters, purpose, num_bytes);
	}

	/**
	 * Returns an array of bytes based on the password, salt, and
	 * iteration count that can be used as secret key material for
	 * a message authentication code key for a block of data.
	 */
	public byte[] deriveMacKey(int num_iters, int num_bytes)throws Exception
	{
		byte[] purpose = new byte[64];
		for(int i=0; i<64; i++)
			purpose[i] = (byte)3;
		return deriveBytes(num_iters, purpose, num_bytes);
	}

	/**
	 * Returns an array of bytes based on the password, salt, and
	 * iteration count that can be used as secret key material for
	 * a cipher or MAC.
	 */
	private byte[] deriveBytes(int num_iters, byte[] purpose, int num_bytes)throws Exception
	{
		int i, j, k, carry;
		byte[] tmp;

		DigestBase digest = DigestBase.forAlgorithm(algorithm);
		// The digest length is given in bits, so dividing by 8 gives bytes; MD5 gives 128/8 = 16.
		int hashSize = digest.getDigestLength()/8;

		byte[] s;
		if (salt != null && salt.length != 0) 
		{
			// The salt is repeated to fill a multiple of 64 bytes, e.g. 20 bytes become 64 and 70
			// bytes become 128.
			s = new byte[64*((int)Math.ceil(salt.length/64.0d))];
			for (i=0; i<s.length; i++)
				s[i] = salt[i%salt.length];
		}
		else
		{
			s = StringCodec2.EMPTY;
		}
		byte[] pwd;
		tmp = getPasswordBytes();
		if (tmp != null && tmp.length != 0)
		{
			pwd = new byte[64*((int)Math.ceil(tmp.length/64.0d))];
			for (i=0; i<pwd.length; i++)
				pwd[i] = tmp[i%tmp.length];
		}
		else
		{
			pwd = StringCodec2.EMPTY;
		}
		
		ByteArrayBuilder ba = new ByteArrayBuilder();
		ba.append(s);
		ba.append(pwd);
		byte[] I = ba.toByteArray();

		// Enough hash outputs for num_bytes, e.g. 24 bytes with a 16-byte hash need 2 blocks, and
		// the extra 8 are trimmed at the end.
		int num_blocks = (int)Math.ceil(num_bytes/((double)hashSize));
		byte[] derived = StringCodec2.EMPTY;
		for (i=0; i<num_blocks; i++)
		{
			byte[] U;

			// U1 = hash(purpose||I);
			digest.reset();
			
			digest.transformInto(purpose, 0, purpose.length, purpose, 0);
			
			digest.transform(I, 0, I.length);
			U = digest.getDigestValue();

			// Um = hash(U(m-1));
			for (j=1; j<num_iters; j++)
			{
				digest.reset();
				U = digest.digest(U);
			}

			byte[] derivedSoFar;

			// B = T||T||T||T||T||T||T||T

			byte[] B = new byte[64];
			for (j=0; j<B.length; j++)
				B[j] = U[j%U.length];

			// Break I into 64-byte blocks
			// I0 = I_0 = S||P
			// I = I0||I1||I2||...||Ik-1

			for (j=0; j<I.length>>6; j++)
			{
				carry = 1;
				for (k=63; k>=0; k--)
				{
					carry += (I[j*64+k]&0xff) + (B[k]&0xff);
					I[j*64+k] = (byte)carry;
					carry >>= 8;
				}
				// Ignore the final carry out
			}

			derivedSoFar = StringCodec2.copyBytes(derived);
			derived = new byte[derivedSoFar.length+U.length];
			System.arraycopy(derivedSoFar, 0, derived, 0, derivedSoFar.length);
			System.arraycopy(U, 0, derived, derivedSoFar.length, U.length);
		}

		ByteArrayBuilder result = new ByteArrayBuilder(); 
		result.append(derived);
		return result.getRange(0, num_bytes);
	}

	/**
	 * Helper method to convert the password to an array of bytes.
	 */
	private byte[] getPasswordBytes()throws Exception
	{
		if (password.length() == 0)
			return StringCodec2.EMPTY;
		byte[] tmp = password.getBytes("UTF-16BE");
		// Reserves room for a two-byte zero terminator after the UTF-16BE characters, e.g. "ab"
		// gives 6 bytes.
		byte[] bytes = new byte[(password.length()+1)*2];
		System.arraycopy(tmp, 0, bytes, 0, tmp.length);
		return bytes;
	}
}
