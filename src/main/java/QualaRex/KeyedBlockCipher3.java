/*
 * Expands the key once into a 32-word round-key table, which cipherBlock then passes with the base
 * class's iv buffer to KeyUtils.transform for each block.
 */
package QualaRex;

class KeyedBlockCipher3 extends CipherModeBase {
	private int[] roundKeys = new int[32];

	KeyedBlockCipher3(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);

		KeyUtils.expandKey(key, 0, roundKeys);
		padded = true;
		finished = true;
	}

	@Override
	protected void cipherBlock() throws Exception {
		KeyUtils.transform(iv, roundKeys);
	}
}
