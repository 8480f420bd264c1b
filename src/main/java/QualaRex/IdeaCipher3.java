/*
 * Runs a cipher through CipherModeBase with 8-byte blocks. It expands the key once into a 52-entry
 * schedule, which cipherBlock applies to the iv buffer.
 */
package QualaRex;

class IdeaCipher3 extends CipherModeBase {
	private short[] keySchedule = new short[52];

	IdeaCipher3(byte[] src, byte[] initVector, int mode, int padding) {
		super(initVector, 8, 8, mode, padding);

		IdeaCipher2.expandKey(src, keySchedule);
		padded = true;
		finished = true;
	}

	@Override
	protected void cipherBlock() throws Exception {
		IdeaCipher2.cipherBlock(iv, keySchedule);
	}
}
