/*
 * Wraps CAST5Cipher as the block step of CipherModeBase, ciphering each block held in iv with the
 * expanded key.
 */
package QualaRex;

class BlockCipherStream2 extends CipherModeBase
{
	private int[] keyWords = new int[16];
	private byte[] keyBytes = new byte[16];
	private int rounds = 16;

	BlockCipherStream2(byte[] key, byte[] iv, int direction, int bps)
	{
		super(iv, 8, 8, direction, bps);

		// expandKey fills both key tables and returns the round count that cipherBlock later uses.
		rounds = CAST5Cipher.expandKey(key, keyWords, keyBytes);

		padded = true;
		finished = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		CAST5Cipher.cipherBlock(iv, keyWords, keyBytes, rounds);
	}
}
