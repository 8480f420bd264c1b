package QualaRex;

/**
 * CAST-128 (CAST5) block routines on 8-byte blocks; keys of up to 80 bits use 12 rounds, longer
 * keys 16.
 */
public class CAST5Cipher
{
  /** Expands the key into words (16 ints) and returns the round count. */
  static int setupKey(byte[] key, int[] words, byte[] bytes)
  {
    BlockEngines.pack(key, 0, key.length, 0, words);
    return key.length <= 10 ? 12 : 16;
  }

  static int expandKey(byte[] key, int[] words, byte[] bytes)
  {
    return setupKey(key, words, bytes);
  }

  static void encryptBlock(byte[] block, int[] words, byte[] bytes, int rounds)
  {
    BlockEngines.process("CAST5", words, true, block, 0);
  }

  static void decryptBlock(byte[] block, int[] words, byte[] bytes, int rounds)
  {
    BlockEngines.process("CAST5", words, false, block, 0);
  }

  /** Encrypts the block in place. */
  static void cipherBlock(byte[] block, int[] words, byte[] bytes, int rounds)
  {
    encryptBlock(block, words, bytes, rounds);
  }
}
