/*
 * Runs a block cipher one block at a time through AesCipher2, encrypting for mode values 3 and 4
 * and decrypting for any other mode.
 */
package QualaRex;

class BlockCipherEngine extends AbstractBlockMode {

	private int[] roundKeys = new int[64];
	private int rounds = 10;

	BlockCipherEngine(final byte[] key, final byte[] iv, final int mode, final int padding) {
		super(iv, 16, 16, mode, padding);
		if (this.mode == 4 || this.mode == 3) {
			// expandKey fills two schedules; roundKeys takes the second slot for modes 3 and 4 and
			// the third otherwise, matching the branch in processBlock.
			rounds = AesCipher2.expandKey(key, roundKeys, (new int[64]));
		} else {
			rounds = AesCipher2.expandKey(key, (new int[64]), roundKeys);
		}
		initialized = true;
		finished = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if (mode == 4 || mode == 3) {
			AesCipher2.encryptBlock(blockBuffer, roundKeys, rounds);
		} else {
			AesCipher2.decryptBlock(blockBuffer, roundKeys, rounds);
		}
	}
}
