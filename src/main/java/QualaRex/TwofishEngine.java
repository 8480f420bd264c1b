package QualaRex;

/**
 * Twofish: 128-bit blocks, keys of 128, 192 or 256 bits.
 */
public class TwofishEngine extends KeyedCipher
{
  public TwofishEngine()
  {
    validKeySizes = new CipherKeySize[] { new CipherKeySize(128, 256, 64) };
    encryptionModes = new CipherKeySize[] { new CipherKeySize(128, 128, 0) };
    blockSize = 128;
    ivLength = 128;
    keySize = 256;
    feedbackSize = 1;
    tagSize = 1;
  }

  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new BlockEncryptStage(key, iv, feedbackSize, tagSize);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new BlockCipherStage(key, iv, feedbackSize, tagSize);
  }
}
