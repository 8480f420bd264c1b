package QualaRex;

/**
 * RC4 (arcfour): a stream cipher, keys of 8 to 2048 bits; encryption and decryption are the same.
 */
public class XorCipherBase extends AbstractSqlFunction {
	public XorCipherBase() {
		validKeySizes = new BlindingParams[] { new BlindingParams(8, 2048, 8) };
		validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		blockSize = 64;
		ivSize = 64;
		keySize = 128;
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
		return new CipherModeStream(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
		return new CipherModeStream(key, iv, cipherMode, paddingMode);
	}
}
