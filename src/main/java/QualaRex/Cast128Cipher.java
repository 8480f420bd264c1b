package QualaRex;

/**
 * CAST-128 (CAST5): 64-bit blocks, keys of 40 to 128 bits.
 */
public class Cast128Cipher extends AbstractSqlFunction {
	public Cast128Cipher() {
		validKeySizes = new BlindingParams[] { new BlindingParams(40, 128, 8) };
		validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		blockSize = 64;
		ivSize = 64;
		keySize = 128;
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
		return new BlockStreamCipher(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
		return new KeyedCipherMode(key, iv, cipherMode, paddingMode);
	}
}
