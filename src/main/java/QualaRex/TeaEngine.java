package QualaRex;

/**
 * TEA: 64-bit blocks, 128-bit keys, 32 cycles.
 */
public class TeaEngine extends KeyedCipher
{
  public TeaEngine()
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
    return new KeyedBlockCipherStream2(key, iv, feedbackSize, tagSize, 32);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new BlockCipherStream(key, iv, feedbackSize, tagSize, 32);
  }
}
