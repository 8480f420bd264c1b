/*
 * Describes a cipher with a 128-bit key, a 64-bit block and IV, and mode and padding codes of 1.
 * Decryptor and encryptor construction pass the key, the IV and those codes to two different codec
 * classes.
 */
package QualaRex;

public class AesCipherSpec5 extends AbstractSqlFunction {
	
	public AesCipherSpec5() {
		// Fill meta data
		validKeySizes = new BlindingParams[] { new BlindingParams(128, 128, 0) };
		validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		blockSize = 64;
		ivSize = 64;
		keySize = 128;
		
		// cipher mode and padding
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException {
		return new IdeaModeCodec(key, iv, cipherMode, paddingMode);
	}

	@Override
	public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException {
		return new IdeaCipher(key, iv, cipherMode, paddingMode);
	}

	@Override
	public void generateKey() throws ConfigException {
		// Just fill with random bytes
		setKey(RsaUtil.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws ConfigException {
		// Just fill with random bytes
		setIv(RsaUtil.randomBytes(ivSize / 8));
	}

	@Override
	public void setKey(byte[] key) throws ConfigException {
		super.setKey(key);
	}
}
