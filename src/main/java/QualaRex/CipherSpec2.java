package QualaRex;

public abstract class CipherSpec2 {
	protected int keySize;
	protected int blockSize;
	protected int ivSize;
	protected byte[] iv = null;
	protected byte[] key = null;
	protected KeySizeRange[] validBlockSizes;
	protected KeySizeRange[] validKeySizes;
	protected int cipherMode;
	protected int paddingMode;

	/**
	 * The size is in bits and must be one of the steps listed in validKeySizes.
	 */
	public void setKeySize(int bits) throws ConfigException {
		if (!isValidKeySize(bits))
			throw new ConfigException("Key size is not valid for this algorithm.");
		else
			this.keySize = bits;
	}

	public void setIvSize(int bits) {
		this.ivSize = bits;
	}

	public void setIv(byte[] ivValue) {
		// The IV size is recorded in bits, so a 16-byte array gives 128.
		setIvSize(8*ivValue.length);
		iv = (byte[])ivValue.clone();
	}

	public void setKey(byte[] data) throws ConfigException {
		setKeySize(data.length * 8);
		key = (byte[])data.clone();
	}

	public void setCipherMode(int mode) {
		cipherMode = mode;
	}

	public void setPaddingMode(int mode) {
		paddingMode = mode;
	}

	/**
	 * A missing key or IV is generated on first use. Decryption does no such generation and passes
	 * whatever is set, including null.
	 */
	public BlockTransform2 createEncryptor() throws ConfigException {
		if (key == null)
			generateKey();
		if (iv == null)
			generateIv();
		return newEncryptor(key, iv);
	}

	public BlockTransform2 createDecryptor() throws ConfigException {
		return newDecryptor(key, iv);
	}

	public abstract void generateKey() throws ConfigException;

	public abstract void generateIv() throws ConfigException;

	public abstract BlockTransform2 newEncryptor(byte[] key, byte[] iv)
			throws ConfigException;

	public abstract BlockTransform2 newDecryptor(byte[] key, byte[] iv)
			throws ConfigException;

	/**
	 * Walks min, min+step, and so on up to max. The range must reach max exactly and step must be
	 * nonzero, or the loop will not end. For example, 128 to 256 by 64 accepts 128, 192 and 256.
	 */
	public boolean isValidKeySize(int bitLength) {
		for (int j = 0; j < validKeySizes.length; j++) {
			KeySizeRange range = validKeySizes[j];
			int k = range.getMinimum();
			while (true) {
				if (k == bitLength)
					return true;
				else if (k == range.getMaximum())
					break;
				k += range.getStep();
			}
		}
		return false;
	}
}
