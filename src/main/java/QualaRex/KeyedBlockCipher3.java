package QualaRex;

class KeyedBlockCipher3 extends BlockCipherMode4 {
	private int[] roundKeys = new int[32];

	KeyedBlockCipher3(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);

		// Round keys are filled once here; every block reuses them.
		KeyUtils.expandKey(key, 0, roundKeys);
		keyed = true;
		ready = true;
	}

	@Override
	protected void processBlock() throws Exception {
		KeyUtils.transform(block, roundKeys);
	}
}
