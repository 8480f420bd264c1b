/*
 * Describes a cipher with a 128-bit block, a 128-bit IV and a 256-bit default key. Random keys and
 * IVs are sized from those bit counts. Key, IV, mode and padding go to one transform type for
 * decryption and to another for encryption.
 */
package QualaRex;

public class AesCipherSpec extends AbstractProcessor {
	public AesCipherSpec() {
		validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
		validBlockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		blockSize = 128;
		ivSize = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public void generateKey() throws ParseFailure {
		// Bits become bytes here, so the default 256 gives 32 random bytes.
		setKey(CryptoUtils2.randomBytes(keySize/8));
	}

	@Override
	public void generateIv() throws ParseFailure {
		setIv(CryptoUtils2.randomBytes(ivSize/8));
	}

	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure {
		return new KeyedCipherMode2(key, iv, mode, padding);
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure {
		return new HuffmanTableStream(key, iv, mode, padding);
	}
}
