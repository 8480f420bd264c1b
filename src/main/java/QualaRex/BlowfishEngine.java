package QualaRex;

/**
 * Blowfish block routines on 8-byte blocks; keys of 1 to 56 bytes.
 */
public class BlowfishEngine
{
  /** Expands the key into the P array (18 ints) and the four S-boxes. */
  static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    BlockEngines.pack(key, 0, key.length, 0, p);
  }

  static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    BlockEngines.process("Blowfish", p, true, block, 0);
  }

  static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    BlockEngines.process("Blowfish", p, false, block, 0);
  }
}
