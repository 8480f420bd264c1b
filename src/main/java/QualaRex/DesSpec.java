package QualaRex;

/**
 * Cipher specification with a 64-bit block and an 8 to 128-bit key.
 */
public class DesSpec extends KeyedCipher {

  /**
   * Construtor.
   */
  public DesSpec() {

    validKeySizes = new CipherKeySize[]{
            new CipherKeySize(8, 128, 8)
    };
    encryptionModes = new CipherKeySize[]{
            new CipherKeySize(64, 64, 0)
    };
    blockSize = 64;
    ivLength = 64;
    keySize = 64;
    feedbackSize = 1;
    tagSize = 1;

  }

  /**
   * Generates a random key of the key size.
   */
  @Override
  public void generateKey() throws CryptoException {
    // keySize 64 bits gives an 8-byte random key.
    setKey(CryptoUtil2.randomBytes(keySize / 8));
  }

  /**
   * Generates a random initialization vector of the iv size.
   */
  @Override
  public void generateIv() throws CryptoException {
    // ivLength 64 bits gives an 8-byte IV, one block long.
    setIv(CryptoUtil2.randomBytes(ivLength / 8));
  }

  /**
   * Creates an encryption object from this specification.
   */
  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    // Encryption and decryption use different classes, both built from the same feedback and tag
    // sizes.
    return new RC2Stream(key, iv, feedbackSize, tagSize);
  }

  /**
   * Creates a decryption object from this specification.
   */
  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new ShiftCipherMode(key, iv, feedbackSize, tagSize);
  }

}
