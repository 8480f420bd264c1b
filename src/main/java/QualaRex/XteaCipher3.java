/*
 * Static helpers that transform the first 8 bytes of a byte array in place with rounds keyed by
 * four ints, and undo that transform. bytesToInts turns 16 key bytes into the int key, encipher
 * runs a given number of rounds forward, and decipher runs them backward from encipher's final
 * sum. A block only comes back if both calls use the same key, round count and flag.
 */
package QualaRex;

public class XteaCipher3 extends SymmetricCipherSpec2
{
	// TEA-style transform of the first 8 bytes of a block; the variant flag selects the mixing formula

	private static int readInt(byte[] b, int offset)
	{
		// Big-endian: bytes 01 02 03 04 give 0x01020304, and each mask drops the sign extension of
		// its byte.
		return (b[offset]     << 24) & 0xFF000000
			|  (b[offset + 1] << 16) & 0x00FF0000
			|  (b[offset + 2] <<  8) & 0x0000FF00
			|   b[offset + 3]        & 0x000000FF;
	}

	private static void writeInt(int val, byte[] b, int offset)
	{
		b[offset]     = (byte)(val >>> 24);
		b[offset + 1] = (byte)(val >>> 16);
		b[offset + 2] = (byte)(val >>>  8);
		b[offset + 3] = (byte) val;
	}

	static void bytesToInts(byte[] data, int[] key)
	{
		// Reads 16 bytes big-endian; key needs room for four ints.
		for(int i = 0; i < 4; ++i)
		{
			key[i] = readInt(data, i * 4);
		}
	}

	static void encipher(byte[] v, int[] k, int o, int decrypt)
	{
		int y, z, sum;
		final int DELTA = 0x9e3779b9;

		y            = readInt(v, 0);
		z            = readInt(v, 4);
		sum          = 0;

		// Flag 0 groups the terms as (z<<4) ^ ((z>>>5)+z) ^ (sum+k), while any other value uses
		// ((z<<4 ^ z>>>5)+z) ^ (sum+k), so the two produce different output.
		if(decrypt == 0)
		{
			for(int i = 0; i < o; ++i)
			{
				y   += z << 4 ^ (z >>> 5) + z ^ sum + k[sum & 3];
				sum += DELTA;
				z   += y << 4 ^ (y >>> 5) + y ^ sum + k[(sum >>> 11) & 3];
			}
		} else
		{
			for(int i = 0; i < o; ++i)
			{
				y   += ((z << 4 ^ z >>> 5) + z) ^ sum + k[sum & 3];
				sum += DELTA;
				z   += ((y << 4 ^ y >>> 5) + y) ^ sum + k[(sum >>> 11) & 3];
			}
		}

		writeInt(y, v, 0);
		writeInt(z, v, 4);
	}

	static void decipher(byte[] v, int[] k, int o, int decrypt)
	{
		int y, z, sum;
		final int DELTA = 0x9e3779b9;

		// Starts from the sum encipher ends with: the 32-round literal equals DELTA * 32 in 32-bit
		// arithmetic, and other round counts compute the product, which wraps on overflow.
		sum          = (o == 32)
				? 0xc6ef3720
				: DELTA * o;
		y            = readInt(v, 0);
		z            = readInt(v, 4);

		if(decrypt == 0)
		{
			for(int i = 0; i < o; ++i)
			{
				// Each round undoes encipher's steps in reverse order: z first, then sum, then y.
				z   -= y << 4 ^ (y >>> 5) + y ^ sum + k[(sum >>> 11) & 3];
				sum -= DELTA;
				y   -= z << 4 ^ (z >>> 5) + z ^ sum + k[sum & 3];
			}
		} else
		{
			for(int i = 0; i < o; ++i)
			{
				z   -= ((y << 4 ^ y >>> 5) + y) ^ sum + k[(sum >>> 11) & 3];
				sum -= DELTA;
				y   -= ((z << 4 ^ z >>> 5) + z) ^ sum + k[sum & 3];
			}
		}

		writeInt(y, v, 0);
		writeInt(z, v, 4);
	}
}
