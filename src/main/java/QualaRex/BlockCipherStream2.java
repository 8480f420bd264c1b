package QualaRex;

class BlockCipherStream2 extends BlockCipherMode2
{
	private int[] keyWords = new int[16];
	private byte[] keyBytes = new byte[16];
	private int rounds = 16;

	/**
	 * Uses 8-byte blocks; the number of rounds comes from the key expansion.
	 */
	BlockCipherStream2(byte[] key, byte[] iv, int direction, int bps)
	{
		super(iv, 8, 8, direction, bps);

		rounds = CAST5Cipher.expandKey(key, keyWords, keyBytes);

		keySet = true;
		ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		CAST5Cipher.cipherBlock(block, keyWords, keyBytes, rounds);
	}
}
