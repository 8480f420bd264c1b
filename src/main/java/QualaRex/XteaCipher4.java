/*
 * Encrypts or decrypts one 8-byte block in place, treating it as two big-endian 32-bit halves y
 * and z, with a four-int key filled by loadKey. decipher undoes encipher only when it is given the
 * same key, round count and mode. Mode 0 differs from other modes only in how each round groups
 * its shift, add and xor.
 */
package QualaRex;

/**
 * TEA-style cipher working on a single 8-byte block.
 * Mode 0 uses a variant round function; any other mode uses the standard XTEA rounds.
 */
public class XteaCipher4
	extends BlockCipherSpec5
{
	/**
	 * Masking each byte with 0xff stops sign extension; without it a byte 0x80 would become -128
	 * and set every high bit of the result.
	 */
	private static int readInt(byte[] bytes, int offset)
	{
		int b1 = bytes[offset] & 0xff;
		int b2 = bytes[offset+1] & 0xff;
		int b3 = bytes[offset+2] & 0xff;
		int b4 = bytes[offset+3] & 0xff;
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	private static void writeInt(int value, byte[] b, int ofs)
	{
		b[ofs] = (byte) (value >>> 24);
		b[ofs+1] = (byte) (value >>> 16);
		b[ofs+2] = (byte) (value >>> 8);
		b[ofs+3] = (byte) value;
		}


	/**
	 * Reads 16 bytes as four big-endian ints, so bkey needs at least 16 bytes and key at least 4
	 * slots.
	 */
	static void loadKey(byte[] bkey, int[] key)
	{
		for (int i = 0; i < 4; ++i)
		{
			key[i] = readInt(bkey, i*4);
			}
		}

	static void encipher(byte[] bytes, int[] key, int rounds, int sign)
	{
		int DELTA = 0x9E3779B9;

		if (sign == 0)
		{
						int y  = readInt(bytes,0);
						int z  = readInt(bytes,4);

						int sum = 0;

						for (int i=0; i<rounds; i++)
						{
							// Here z>>>5 is added to z before the xor, whereas the other mode adds
							// z after xoring both shifts.
							y += (z << 4) ^ ((z >>> 5) + z) ^ (sum + key[sum&3]);
							sum += DELTA;
							z += (y << 4) ^ ((y >>> 5) + y) ^ (sum + key[(sum >>> 11) & 3]);
							}

						writeInt(y, bytes,0);
						writeInt(z, bytes,4);
		}
		else
		{
						int y  = readInt(bytes,0);
						int z  = readInt(bytes,4);

						int sum = 0;

						for (int i=0; i<rounds; i++)
						{
							// Because + binds tighter than ^, this reads as (((z<<4)^(z>>>5))+z) ^
							// (sum+key); likewise sum>>>11&3 means (sum>>>11)&3.
							y += ((z << 4) ^ (z >>> 5)) + z ^ (sum + key[sum&3]);
							sum += DELTA;
							z += ((y << 4) ^ (y >>> 5)) + y ^ (sum + key[sum >>> 11 & 3]);
							}

					writeInt(y, bytes,0);
					writeInt(z, bytes,4);

		}

			}

	static void decipher(byte[] bytes, int[] key, int rounds, int sign)
	{
		int DELTA = 0x9E3779B9;
		// sum must start at the final sum encipher reaches, which is DELTA*rounds wrapped to 32
		// bits; the 32-round case uses a fixed constant for that value.
		int sum  = (rounds == 32) ? 0xC6EF3720 : (DELTA * rounds);       // initial sum

		if (sign == 0)
		{
		int y  = readInt(bytes,0);
		int z  = readInt(bytes,4);

			for (int i=0; i<rounds; i++)
			{
				// Each round undoes z before y and steps sum back between them, mirroring encipher
				// in reverse.
				z -= (y << 4) ^ ((y >>> 5) + y) ^ (sum + key[sum >>> 11 & 3]);
				sum -= DELTA;
				y -= (z << 4) ^ ((z >>> 5) + z) ^ (sum + key[sum&3]);
				}
				writeInt(y, bytes,0);
				writeInt(z, bytes,4);

		}
		else
		{

				int y  = readInt(bytes,0);
				int z  = readInt(bytes,4);

				for (int i=0; i<rounds; i++)
				{
					z -= ((y << 4) ^ (y >>> 5)) + y ^ (sum + key[sum >>> 11 & 3]);
					sum -= DELTA;
					y -= ((z << 4) ^ (z >>> 5)) + z ^ (sum + key[sum&3]);
					}

					writeInt(y, bytes,0);
					writeInt(z, bytes,4);

		}

	}
}
