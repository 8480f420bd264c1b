package QualaRex;

/**
 * DES: the key schedule and the block routines, on bytes or on two little-endian words.
 */
public class KeyUtils
{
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
