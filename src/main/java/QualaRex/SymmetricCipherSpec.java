package QualaRex;

public class SymmetricCipherSpec
	extends CipherSpec3
{
	public SymmetricCipherSpec()
	{
		// Key and IV lengths allowed range from 8 to 2048 bits in steps of 8.
		keySizes = new CipherKeySize[]
			{
				new CipherKeySize(8, 2048, 8)
			};
		ivSizes = new CipherKeySize[]
			{
				new CipherKeySize(8, 2048, 8)
			};

		// Sizes are in bits; the defaults give a 16-byte key and an 8-byte IV.
		blockSize = 64;
		ivSize = 64;
		keySize = 128;
		mode = 1;
		paddingType = 1;
	}

	@Override
	public void generateKey()
		throws CryptoException
	{
		// Random key length is keySize in bytes: 128 bits makes 16 bytes.
		setKey(CryptoUtil2.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv()
		throws CryptoException
	{
		setIv(CryptoUtil2.randomBytes(ivSize / 8));
	}

	@Override
	public BlockCodec createEncryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new KeyedBlockCipher2(key, iv, mode, paddingType);
	}

	@Override
	public BlockCodec createDecryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new KeyedBlockDecryptor(key, iv, mode, paddingType);
	}
}
