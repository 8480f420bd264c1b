/*
 * Configures a KeyedCipher with one CipherKeySize(8, 2048, 8) entry for both key sizes and modes,
 * and builds its encryptor and decryptor as CipherModeStream instances with the same arguments.
 */
package QualaRex;

public class SymmetricCipherSpec
	extends KeyedCipher
{
	public SymmetricCipherSpec()
	{
		validKeySizes = new CipherKeySize[]
			{
				new CipherKeySize(8, 2048, 8)
			};
		encryptionModes = new CipherKeySize[]
			{
				new CipherKeySize(8, 2048, 8)
			};

		blockSize = 64;
		ivLength = 64;
		keySize = 128;
		feedbackSize = 1;
		tagSize = 1;
	}

	@Override
	public void generateKey()
		throws CryptoException
	{
		// keySize and ivLength are bit counts divided by 8, so the defaults give 16 random key
		// bytes and 8 IV bytes.
		setKey(CryptoUtil2.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv()
		throws CryptoException
	{
		setIv(CryptoUtil2.randomBytes(ivLength / 8));
	}

	@Override
	public BlockCodec createEncryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new CipherModeStream(key, iv, feedbackSize, tagSize);
	}

	@Override
	public BlockCodec createDecryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new CipherModeStream(key, iv, feedbackSize, tagSize);
	}
}
