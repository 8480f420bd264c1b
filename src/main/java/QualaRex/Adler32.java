package QualaRex;

public class Adler32 implements ByteSink3
{
	/**
	 * 65521 is the largest prime below 2^16, as Adler-32 uses; s1 starts at 1 and s2 at 0.
	 */
	int modulus = 65521;
	int s1 = 1;
	int s2 = 0;

	/**
	 * Writes the specified data to create the hash value.
	 * 
	 * @param a
	 *            a buffer containing data.
	 * @param offset
	 *            the offset of the data in the buffer.
	 * @param num
	 *            the number of bytes to write.
	 */
	public void write (byte[] a, int offset, int num)
	{
		for (int index = offset; index < offset + num; index++)
		{
			// Reduces modulo on every byte, so the int sums never overflow.
			s1 = (s1 + (a[index] & 0xff)) % modulus;
			s2 = (s2 + s1) % modulus;
		}
	}

	/**
	 * Returns the current hash value as a long integer.
	 */
	public long position ()
	{
		// s2 goes in the high 16 bits and s1 in the low 16 bits.
		return ((long) s2 << 16) + s1;
	}

	/**
	 * Gets the current hash as a byte array.
	 * 
	 * @return the computed checksum hash as a byte array.
	 */
	public byte[] getBytes ()
	{
		long intHash = position();
		byte[] result = new byte[4];

		for (int i = 0; i < 4; i++)
		{
			// Big-endian: the first byte is the top 8 bits of the 32-bit value.
			result[i] = (byte) ((intHash >> (24 - 8 * i)) & 0xFF);
		}

		return result;
	}
}
