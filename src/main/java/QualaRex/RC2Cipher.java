package QualaRex;

/**
 * RC2 block routines on 8-byte blocks; the effective key size is the key length.
 */
public class RC2Cipher
{
  static int[] expandKey(byte[] key)
  {
    return BlockEngines.pack(key, 0, key.length);
  }

  static void encryptBlock(byte[] block, int[] schedule)
  {
    BlockEngines.process("RC2", schedule, true, block, 0);
  }

  static void decryptBlock(byte[] block, int[] schedule)
  {
    BlockEngines.process("RC2", schedule, false, block, 0);
  }

  /** Encrypts the block in place. */
  static void transformBlock(byte[] block, int[] schedule)
  {
    encryptBlock(block, schedule);
  }
}
