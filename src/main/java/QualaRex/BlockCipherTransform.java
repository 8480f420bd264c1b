/*
 * A block mode over 16-byte blocks whose block step runs AesCipher2.encryptBlock on the iv buffer
 * with the expanded key.
 */
package QualaRex;

class BlockCipherTransform extends CipherModeBase {

	private int[] keyWords = new int[64];
	private int rounds = 10;

	BlockCipherTransform(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 16, 16, mode, padding);
		// The value returned by expandKey replaces the default of 10 rounds.
		rounds = AesCipher2.expandKey(key, keyWords, new int[64]);

		padded = true;
		finished = true;
	}

	// implementation of abstract cipher methods
	@Override
	protected void cipherBlock() throws Exception {
		AesCipher2.encryptBlock(iv, keyWords, rounds);
	}

}
