package QualaRex;

/**
 * Symmetric cipher specification with a 128-bit key, 64-bit blocks and a 64-bit IV.
 */
public class SymmetricCipherSpec2 extends AbstractProcessor {

private int feedbackBits = 0;
private int blockOffset = 0;

/**
 * Default constructor.
 */
public SymmetricCipherSpec2() {
    super();
    // Only a 128-bit key and a 64-bit IV are accepted; each range has equal minimum and maximum.
    keySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    // The feedback size equals the block size, so feedback modes run on a whole block.
    feedbackBits = 64;
    blockSizeBits = 64;
    ivSizeBits = 64;
    keySizeBits = 128;
    padding = 1;
    mode = 1;
    }

/**
 * Generate an internal symmetric key.
 */
@Override
public void generateKey() throws ParseFailure {
    // The bit sizes are divided by 8 to get bytes. For example, 128 bits gives 16 bytes of key and
    // 64 bits gives 8 bytes of IV.
    byte[] randomKey = CryptoUtils2.randomBytes(keySizeBits / 8);
    setKey(randomKey);
    }

/**
 * Generate a random initialization vector of the IV size.
 */
@Override
public void generateIv() throws ParseFailure {
    byte[] randomIv = CryptoUtils2.randomBytes(ivSizeBits / 8);
    setIv(randomIv);
    }

/**
 * Construct an encryptor based on the settings in this object.
 */
@Override
public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure {
    // The encryptor and decryptor use the same padding, mode and feedback settings, so data made
    // by one can be read by the other.
    return new CipherEncryptor(key, iv, padding, mode, feedbackBits, blockOffset);
    }

/**
 * Construct a decryptor based on the settings in this spec-sheet.
 */
@Override
public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure {
    return new CipherDecryptor(key, iv, padding, mode, feedbackBits, blockOffset);
    }
}
