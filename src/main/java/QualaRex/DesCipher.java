package QualaRex;

/**
 * DES: 64-bit blocks and keys.
 */
public class DesCipher extends AbstractSqlFunction {
	public DesCipher() {
		validKeySizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		blockSize = 64;
		ivSize = 64;
		keySize = 64;
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
		return new KeyedBlockCipher3(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
		return new KeyedBlockCipher(key, iv, cipherMode, paddingMode);
	}
}
