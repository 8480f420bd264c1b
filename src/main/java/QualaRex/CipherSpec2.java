/*
 * Holds the shared settings of a symmetric cipher: key and IV with their bit sizes, the allowed
 * key and block size ranges, and the cipher and padding modes. Setting a key checks its length in
 * bits against the key ranges. Subclasses supply the encryptor and decryptor, which
 * createEncryptor and createDecryptor call with the stored key and IV.
 */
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
		// The IV size follows the array, so a 16-byte IV sets ivSize to 128. The array is cloned,
		// so later changes by the caller do not reach the stored IV.
		setIvSize(8*ivValue.length);
		iv = ivValue.clone();
	}

	public void setKey(byte[] data) throws ConfigException {
		// The size check runs first, so a key of invalid length throws ConfigException and leaves
		// the previous key in place.
		setKeySize(data.length * 8);
		key = data.clone();
	}

	public void setCipherMode(int mode) {
		cipherMode = mode;
	}

	public void setPaddingMode(int mode) {
		paddingMode = mode;
	}

	public CipherMode createEncryptor() throws ConfigException {
		// A missing key or IV is generated on demand for encryption. createDecryptor generates
		// neither, so both must be set before it is called.
		if (key == null)
			generateKey();
		if (iv == null)
			generateIv();
		return newEncryptor(key, iv);
	}

	public CipherMode createDecryptor() throws ConfigException {
		return newDecryptor(key, iv);
	}

	/** Generates a random key of keySize bits. */
	public void generateKey() throws ConfigException {
		setKey(RsaUtil.randomBytes(keySize / 8));
	}

	/** Generates a random IV of ivSize bits. */
	public void generateIv() throws ConfigException {
		setIv(RsaUtil.randomBytes(ivSize / 8));
	}

	/** Sets odd parity on the 8-byte DES key at offset; DES ignores the parity bits. */
	protected void adjustParity(byte[] key, int offset) {
		for (int i = offset; i < offset + 8; i++) {
			// The low bit is cleared, then set to 1 only when the other seven bits hold an even
			// count of ones: 0x00 becomes 0x01, while 0x02 stays 0x02.
			int b = key[i] & 0xfe;
			key[i] = (byte)(b | ((Integer.bitCount(b) & 1) ^ 1));
		}
	}

	public abstract CipherMode newEncryptor(byte[] key, byte[] iv)
			throws ConfigException;

	public abstract CipherMode newDecryptor(byte[] key, byte[] iv)
			throws ConfigException;

	public boolean isValidKeySize(int bitLength) {
		for (int j = 0; j < validKeySizes.length; j++) {
			KeySizeRange range = validKeySizes[j];
			int k = range.getMinimum();
			// Each range is walked from its minimum in steps until the size matches or the maximum
			// is reached. With minimum 128, maximum 256 and step 64, the sizes 128, 192 and 256
			// are accepted.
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
