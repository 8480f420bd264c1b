package QualaRex;

/**
 * IDEA: 64-bit blocks, 128-bit keys.
 */
public class KeyedCipherSpec extends KeyedCipher
{
  public KeyedCipherSpec()
  {
    validKeySizes = new CipherKeySize[] { new CipherKeySize(128, 128, 0) };
    encryptionModes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    blockSize = 64;
    ivLength = 64;
    keySize = 128;
    feedbackSize = 1;
    tagSize = 1;
  }

  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new IdeaCfbStream(key, iv, feedbackSize, tagSize);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new IdeaModeCodec(key, iv, feedbackSize, tagSize);
  }
}
