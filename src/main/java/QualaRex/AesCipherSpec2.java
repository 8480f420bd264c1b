/*
 * Describes a block cipher setup with one 128-bit key size and one 64-bit block size, makes random
 * keys and IVs sized from those bit counts, and builds cipher objects from them: ChainedCipher for
 * decryption and KeyedBlockCipherStream2 for encryption, both given the stored block size.
 */
package QualaRex;

public class AesCipherSpec2 extends AbstractSqlFunction {

	private int blockSize2 = 0;
	
	public AesCipherSpec2() {
		validKeySizes = new BlindingParams[] { new BlindingParams(128, 128, 0) };
		validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };
		blockSize2 = 64;
		blockSize = 64;
		ivSize = 64;
		keySize = 128;
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public void generateKey() throws ConfigException {
		// Sizes are kept in bits, so 128 / 8 gives a 16-byte key.
		byte[] buffer = RsaUtil.randomBytes(keySize / 8);
		setKey(buffer);
	}

	@Override
	public void generateIv() throws ConfigException {
		// 64 / 8 gives an 8-byte IV.
		byte[] buffer = RsaUtil.randomBytes(ivSize / 8);
		this.setIv(buffer);
	}

	@Override
	public CipherMode newDecryptor(final byte[] key, final byte[] initialVector) throws ConfigException {
		return new ChainedCipher(key, initialVector, cipherMode, paddingMode, blockSize2);
	}

	@Override
	public CipherMode newEncryptor(final byte[] key, final byte[] initialVector) throws ConfigException {
		return new KeyedBlockCipherStream2(key, initialVector, cipherMode, paddingMode, blockSize2);
	}
}
