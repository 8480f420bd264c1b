package QualaRex;

/**
 * Cipher specification with a 64-bit block and an 8 to 128-bit key.
 */
public class DesSpec extends CipherSpec3 {

  /**
   * Construtor.
   */
  public DesSpec() {

    keySizes = new CipherKeySize[]{
            new CipherKeySize(8, 128, 8)
    };
    blockSizes = new CipherKeySize[]{
            new CipherKeySize(64, 64, 0)
    };
    blockSize = 64;
    ivSize = 64;
    keySize = 64;
    mode = 1;
    padding = 1;

  }

  /**
   * Generates a random key of the key size.
   */
  @Override
  public void generateKey() throws CryptoException {
    setKey(CryptoUtil2.randomBytes(keySize / 8));
  }

  /**
   * Generates a random initialization vector of the iv size.
   */
  @Override
  public void generateIv() throws CryptoException {
    setIv(CryptoUtil2.randomBytes(ivSize / 8));
  }

  /**
   * Creates an encryption object from this specification.
   */
  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new RC2Encryptor(key, iv, mode, padding);
  }

  /**
   * Creates a decryption object from this specification.
   */
  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new RC2Stream(key, iv, mode, padding);
  }

}
