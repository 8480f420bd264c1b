package QualaRex;

/**
 * DES: 64-bit blocks and keys; also the key schedule and the block routines, on bytes or on two
 * little-endian words.
 */
public class KeyUtils extends SymmetricAlgorithm
{
  public KeyUtils()
  {
    legalKeySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    keySize = 64;
  }

  @Override
  public CipherMode createEncryptor(byte[] key, byte[] iv)
  {
    return new KeyedBlockCipher3(key, iv, cipherMode, paddingMode);
  }

  @Override
  public CipherMode createDecryptor(byte[] key, byte[] iv)
  {
    return new KeyedBlockCipher(key, iv, cipherMode, paddingMode);
  }

  /** Expands the 8-byte DES key at offset into schedule (32 ints). */
  static void expandKey(byte[] key, int offset, int[] schedule)
  {
    BlockEngines.pack(key, offset, 8, 0, schedule);
  }

  static void encrypt(int[] words, int[] schedule)
  {
    BlockEngines.processWords(words, schedule, true);
  }

  static void decrypt(int[] words, int[] schedule)
  {
    BlockEngines.processWords(words, schedule, false);
  }

  /** Encrypts the 8-byte block in place. */
  static void transform(byte[] block, int[] schedule)
  {
    BlockEngines.process("DES", schedule, true, block, 0);
  }
}
