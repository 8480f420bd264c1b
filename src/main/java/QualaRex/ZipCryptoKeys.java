package QualaRex;

/**
 * The three keys of the traditional PKWARE zip encryption. A byte is enciphered by XOR with
 * keystreamByte and the keys then take in the plain byte with updateKeys.
 */
class ZipCryptoKeys
{
	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	private static final int[] CRC_TABLE = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	public ZipCryptoKeys(byte[] password)
	{
		for (int i = 0; i < password.length; i++)
		{
			updateKeys(password[i]);
		}
	}

	private static int crc32(int crc, byte b)
	{
		return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}

	public void updateKeys(byte plain)
	{
		key0 = crc32(key0, plain);
		key1 = key1 + (key0 & 0xFF);
		key1 = key1 * 134775813 + 1;
		key2 = crc32(key2, (byte) (key1 >>> 24));
	}

	public byte keystreamByte()
	{
		int temp = (key2 | 2) & 0xFFFF;
		return (byte) ((temp * (temp ^ 1)) >>> 8);
	}
}
