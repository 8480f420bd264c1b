/*
 * Block cipher mode over 16-byte blocks that expands the key once in the constructor. Each block
 * is then encrypted or decrypted with AesCipher2, depending on the mode.
 */
package QualaRex;

class RoundKeyCipher2 extends AbstractBlockMode {

	private int[] keys = new int[16 * 4];
	private int rounds = 10;

	RoundKeyCipher2(byte[] key, byte[] iv, int fragmentSize, int fragmentMode) {
		super(iv, 16, 16, fragmentSize, fragmentMode);
		// modes 3 and 4 keep the first key schedule, all other modes the second
		if (mode != 4 && mode != 3) {
			rounds = AesCipher2.expandKey(key, new int[16 * 4], keys);
		} else {
			rounds = AesCipher2.expandKey(key, keys, new int[16 * 4]);
		}
		initialized = true;
		finished = true;
	}
	
	@Override
	protected void processBlock() throws Exception {
		// The same mode test picks the direction: modes 3 and 4 encrypt and all other modes
		// decrypt, each using the schedule kept in the constructor.
		if (mode != 4 && mode != 3) {
			AesCipher2.decryptBlock(blockBuffer, keys, rounds);
		} else {
			AesCipher2.encryptBlock(blockBuffer, keys, rounds);
		}
	}
}
