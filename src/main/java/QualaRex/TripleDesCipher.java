package QualaRex;

/**
 * Triple-DES block cipher supporting two-key and three-key variants.
 * Extends <code>AbstractBlockMode</code>.
 */
class TripleDesCipher
		extends AbstractBlockMode {

	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	/**
	 * Creates an instance of <code>TripleDesCipher</code> using the
	 * key, initialization vector, encryption mode, and padding scheme
	 * specified.
	 *
	 * @param key key byte array
	 * @param iv initialization vector
	 * @param encryptionMode encryption mode in use
	 * @param paddingScheme padding scheme in use
	 */
	TripleDesCipher(byte[] key,
					byte[] iv,
					int encryptionMode,
					int paddingScheme) {
		super(iv,8,8,encryptionMode,paddingScheme);
		KeyUtils.expandKey(key, 0, key1);
		KeyUtils.expandKey(key, 8, key2);
		// A 24-byte key gives three subkeys; otherwise the third subkey reuses the first, the
		// two-key form.
		if (key.length == 24) {
			this.key3 = new int[32];
			KeyUtils.expandKey(key, 16, key3);
		}
		else {
			key3 = key1;	// 2-key 3DES
		}
		initialized = true;
		finished = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 encrypt; every other mode value decrypts.
		if ((mode == 4) ||
			(mode == 3)) {
			BlockCipher3.encryptBlock(blockBuffer, key1,key2,key3);
		}
		else {
			BlockCipher3.decryptBlock(blockBuffer, key1,key2,key3);
		}
	}
}
