/*
 * Configures a block cipher with one allowed key size of 128 bits and one allowed block size of 64
 * bits, then builds stream objects for it. Key and IV generation draw random bytes sized from
 * keySize and ivSize. Both factory methods hand the same mode, padding, feedback size and tag size
 * to their streams.
 */
package QualaRex;

public class BlockCipherSpec5 extends AbstractSqlFunction {

	private int feedbackSize = 0;
	private int tagSize = 0;

	public BlockCipherSpec5() {
		this.validKeySizes = new BlindingParams[] { new BlindingParams(128, 128, 0) };
		this.validBlockSizes = new BlindingParams[] { new BlindingParams(64, 64, 0) };

		feedbackSize = 64;
		this.blockSize = 64;
		this.ivSize = 64;
		this.keySize = 128;
		this.cipherMode = 1;
		this.paddingMode = 1;
	}

	@Override
	public void generateKey() throws ConfigException {
		// keySize is counted in bits, so the default of 128 requests 128 / 8 = 16 random bytes.
		this.setKey(RsaUtil.randomBytes(this.keySize / 8));
	}

	@Override
	public void generateIv() throws ConfigException {
		this.setIv(RsaUtil.randomBytes(this.ivSize / 8));
	}

	@Override
	public CipherMode newDecryptor(byte[] keyBytes, byte[] initVector) throws ConfigException {
		return new EncryptingBlockStream(keyBytes, initVector, this.cipherMode, this.paddingMode, feedbackSize, tagSize);
	}

	@Override
	public CipherMode newEncryptor(byte[] keyBytes, byte[] initVector) throws ConfigException {
		return new BlockCipherStream3(keyBytes, initVector, this.cipherMode, this.paddingMode, feedbackSize, tagSize);
	}
}
