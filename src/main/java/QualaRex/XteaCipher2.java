package QualaRex;

/**
 * Implements the TEA block cipher
 */
public class XteaCipher2 extends AesCipherSpec2
{
	/**
	 * Reads 4 bytes big-endian. The masks undo sign extension of the Java byte values.
	 */
	private static int readInt(byte[] buffer, int offset)
	{
		return (((buffer[offset] << 24) & 0xFF000000) |
			((buffer[offset + 1] << 16) & 0x00FF0000) |
			((buffer[offset + 2] << 8) & 0x0000FF00) |
			(buffer[offset + 3] & 0x000000FF));
	}
	
	private static void writeInt(int value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>> 8);
		buffer[offset + 3] = (byte)(value);
	}
	
	/**
	 * Loads a 128-bit key
	 */
	static void loadKey(byte[] key, int[] exKey)
	{
		// The key must have at least 16 bytes, and exKey must have at least 4 slots.
		for (int i = 0; i < 4; i++)
			exKey[i] = readInt(key, i * 4);
	}

	/**
	 * Encrypts an 8 byte block
	 */
	static void encipher(byte[] data, int[] exKey, int numRounds)
	{
		int n = numRounds;
		int y, z, sum, delta;

		delta = 0x9E3779B9; // constant from the golden ratio
		sum = 0;

		y = readInt(data, 0);
		z = readInt(data, 4);

		while (n-- > 0)
		{
			sum += delta;
			// Java precedence applies here: + binds tighter than ^. The expression is ((z<<4)+k0)
			// ^ (z+sum) ^ ((z>>>5)+k1).
			y += (z << 4) + exKey[0] ^ z + sum ^ (z >>> 5) + exKey[1];
			z += (y << 4) + exKey[2] ^ y + sum ^ (y >>> 5) + exKey[3];
		}

		writeInt(y, data, 0);
		writeInt(z, data, 4);
	}

	/**
	 * Decrypts an 8 byte block
	 */
	static void decipher(byte[] data, int[] exKey, int numRounds)
	{
		int n = numRounds;
		int y, z, sum, delta;

		delta = 0x9E3779B9;
		// Sum starts at delta*n, wrapped to 32 bits, so decipher undoes encipher only when both
		// use the same numRounds. For 32 rounds this value is the precomputed constant.
		sum = (n == 32) ? 0xC6EF3720 : delta * n;

		y = readInt(data, 0);
		z = readInt(data, 4);

		while (n-- > 0)
		{
			z -= (y << 4) + exKey[2] ^ y + sum ^ (y >>> 5) + exKey[3];
			y -= (z << 4) + exKey[0] ^ z + sum ^ (z >>> 5) + exKey[1];
			sum -= delta;
		}

		writeInt(y, data, 0);
		writeInt(z, data, 4);
	}
}
