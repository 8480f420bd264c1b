package QualaRex;

/**
 * DES: 64-bit blocks and keys; also the key schedule and the block routines, on bytes or on two
 * little-endian words.
 */
public class BlockPermuter extends KeyedCipher
{
  public BlockPermuter()
  {
    validKeySizes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    encryptionModes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    blockSize = 64;
    ivLength = 64;
    keySize = 64;
    feedbackSize = 1;
    tagSize = 1;
  }

  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new KeyedCipherEngine(key, iv, feedbackSize, tagSize);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new KeyedBlockCipher(key, iv, feedbackSize, tagSize);
  }
  /** Expands the 8-byte DES key at offset into schedule (32 ints). */
  static void expandKey(byte[] key, int offset, int[] schedule)
  {
    BlockEngines.pack(key, offset, 8, 0, schedule);
  }

  static void encryptBlock(int[] words, int[] schedule)
  {
    BlockEngines.processWords(words, schedule, true);
  }

  static void decryptBlock(int[] words, int[] schedule)
  {
    BlockEngines.processWords(words, schedule, false);
  }

  static void encryptBlock(byte[] block, int[] schedule)
  {
    BlockEngines.process("DES", schedule, true, block, 0);
  }

  static void decryptBlock(byte[] block, int[] schedule)
  {
    BlockEngines.process("DES", schedule, false, block, 0);
  }

  /** Encrypts the 8-byte block in place. */
  static void transformBlock(byte[] block, int[] schedule)
  {
    encryptBlock(block, schedule);
  }
}
