package QualaRex;

/**
 * Triple DES (EDE): 64-bit blocks, keys of 128 or 192 bits.
 */
public class AesCipherSpec4 extends KeyedCipher
{
  public AesCipherSpec4()
  {
    validKeySizes = new CipherKeySize[] { new CipherKeySize(128, 192, 64) };
    encryptionModes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    blockSize = 64;
    ivLength = 64;
    keySize = 192;
    feedbackSize = 1;
    tagSize = 1;
  }

  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new TripleDesEngine(key, iv, feedbackSize, tagSize);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new TripleDesBlockCipher(key, iv, feedbackSize, tagSize);
  }
}
