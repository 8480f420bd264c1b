package QualaRex;

/**
 * RC2: 64-bit blocks, keys of 40 to 128 bits.
 */
public class BlockCipherCore extends AbstractSqlFunction {
	public BlockCipherCore() {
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
		return new CipherBlockStream(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
		return new TableCipher(key, iv, cipherMode, paddingMode);
	}
}
