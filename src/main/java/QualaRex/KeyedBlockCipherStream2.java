/*
 * Runs an 8-byte block cipher inside CipherModeBase. The key becomes four round-key ints, and each
 * block step enciphers the inherited iv buffer for the chosen number of rounds.
 */
package QualaRex;

class KeyedBlockCipherStream2 extends CipherModeBase
{
	private int[] roundKeys = new int[4];
	private int rounds = 32;

	KeyedBlockCipherStream2(byte[] key, byte[] iv, int iMode, int iTransform, int cRounds)
	{
		super(iv, 8, 8, iMode, iTransform);

		XteaCipher2.loadKey(key, roundKeys);

		rounds = cRounds;

		padded = true;
		finished = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		XteaCipher2.encipher(iv, roundKeys, rounds);
	}
}
