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
    validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    // The feedback size equals the block size, so feedback modes run on a whole block.
    feedbackBits = 64;
    blockSize = 64;
    ivSize = 64;
    keySize = 128;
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
    byte[] randomKey = CryptoUtils2.randomBytes(keySize / 8);
    setKey(randomKey);
    }

/**
 * Generate a random initialization vector of the IV size.
 */
@Override
public void generateIv() throws ParseFailure {
    byte[] randomIv = CryptoUtils2.randomBytes(ivSize / 8);
    setIv(randomIv);
    }

/**
 * Construct an encryptor based on the settings in this object.
 */
@Override
public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure {
    // The encryptor and decryptor use the same padding, mode and feedback settings, so data made
    // by one can be read by the other.
    return new BlockCipherStream3(key, iv, mode, padding, feedbackBits, blockOffset);
    }

/**
 * Construct a decryptor based on the settings in this spec-sheet.
 */
@Override
public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure {
    return new EncryptingBlockStream(key, iv, mode, padding, feedbackBits, blockOffset);
    }
}
