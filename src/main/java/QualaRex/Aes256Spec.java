package QualaRex;

/**
 * Cipher specification with a 128-bit block and a 256-bit key.
 */
public class Aes256Spec extends KeyedCipher {

  /**
   * Construtor.
   */
  public Aes256Spec() {

    validKeySizes = new CipherKeySize[]{
            new CipherKeySize(128, 256, 8)
    };
    encryptionModes = new CipherKeySize[]{
            new CipherKeySize(128, 128, 0)
    };
    blockSize = 128;
    ivLength = 128;
    keySize = 256;
    feedbackSize = 1;
    tagSize = 1;

  }

  /**
   * Creates an encryption object from this specification.
   */
  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    // Encryption and decryption use different transform classes, both built from the same feedback
    // and tag sizes.
    return new BlockCipherTransform(key, iv, feedbackSize, tagSize);
  }

  /**
   * Creates a decryption object from this specification.
   */
  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    // The decryptor must be given the same key and iv as the encryptor for the round trip to work.
    return new BlockTransform3(key, iv, feedbackSize, tagSize);
  }

  /**
   * Generates a random key of the key size.
   */
  @Override
  public void generateKey() throws CryptoException {
    // keySize is in bits, so 256 / 8 gives a 32-byte random key.
    setKey(CryptoUtil2.randomBytes(keySize / 8));
  }

  /**
   * Generates a random initialization vector of the iv size.
   */
  @Override
  public void generateIv() throws CryptoException {
    // ivLength 128 bits gives a 16-byte random IV, one block long.
    setIv(CryptoUtil2.randomBytes(ivLength / 8));
  }

  /**
   * Sets the key bytes.
   */
  @Override
  public void setKey(byte[] kgParams) throws CryptoException {
    super.setKey(kgParams);
  }

}
