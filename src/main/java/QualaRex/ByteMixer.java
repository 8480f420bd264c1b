package QualaRex;

/**
 * One step of the CRC-32 (polynomial 0xEDB88320) on a running value, without the initial and final
 * inversion: the mixing function of the ZIP traditional encryption keys (KeyStream).
 */
final class ByteMixer
{
	private static final int[] CRC_TABLE = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	private ByteMixer()
	{
	}

	static int mix(int crc, byte b)
	{
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xFF];
	}
}
