package QualaRex;

class AesEncryptor extends AbstractBlockMode
{
	private int[] firstKey = new int[32];
	private int[] secondKey = new int[32];
	private int[] thirdKey = new int[32];

	/**
	 * Create the cipher from 8-byte key parts.
	 * 
	 * @param encryptionKey
	 *            the encryption key; 24 bytes give three key parts.
	 * @param initVector
	 *            the initialization vector.
	 * @param blockLength
	 *            the size of the block to use.
	 * @param outputLength
	 *            the output length passed on to the base cipher.
	 */
	AesEncryptor(byte[] encryptionKey, byte[] initVector, int blockLength,
			int outputLength)
	{
		// Block and key part sizes are both 8 bytes.
		super(initVector, 8, 8, blockLength, outputLength);

		// The second part starts at byte 8, so the key needs at least 16 bytes.
		KeyUtils.expandKey(encryptionKey, 0, firstKey);
		KeyUtils.expandKey(encryptionKey, 8, secondKey);

		// For 192 bit keys, there is a third key; otherwise, it is the
		// same as the first key.
		if (encryptionKey.length == 24)
		{
			thirdKey = new int[32];
			KeyUtils.expandKey(encryptionKey, 16, thirdKey);
		}
		else
		{
			// With a 16-byte key the first part is reused as the third, sharing one array.
			thirdKey = firstKey;
		}

		initialized = true;
		finished = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		// Modes 3 and 4 encrypt; every other mode decrypts.
		if (mode != 4 && mode != 3)
		{
			CipherCore.decryptBlock(blockBuffer, firstKey, secondKey, thirdKey);
		}
		else
		{
			CipherCore.encryptBlock(blockBuffer, firstKey, secondKey, thirdKey);
		}
	}
}
