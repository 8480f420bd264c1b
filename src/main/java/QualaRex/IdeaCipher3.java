package QualaRex;

/**
 * IDEA in CBC mode with 8-byte blocks and a 52-entry key schedule; decryptAsEncrypt is set.
 */
class IdeaCipher3 extends BlockCipherMode2 {
	private short[] keySchedule = new short[52];

	IdeaCipher3(byte[] src, byte[] initVector, int mode, int padding) {
		super(initVector, 8, 8, mode, padding);

		IdeaCipher2.expandKey(src, keySchedule);
		cbcMode = true;
		decryptAsEncrypt = true;
	}

	@Override
	protected void processBlock() throws Exception {
		IdeaCipher2.cipherBlock(block, keySchedule);
	}
}
