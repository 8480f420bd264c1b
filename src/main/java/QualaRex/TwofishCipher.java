package QualaRex;

/**
 * Twofish block routines on 16-byte blocks; keys of 128, 192 or 256 bits.
 */
public class TwofishCipher
{
  /** Expands the key into the subkeys (40 ints) and the S-boxes (1024 ints). */
  static void expandKey(byte[] key, int[] subkeys, int[] sBoxes)
  {
    BlockEngines.pack(key, 0, key.length, 0, subkeys);
  }

  static void encryptBlock(byte[] block, int[] subkeys, int[] sBoxes)
  {
    BlockEngines.process("Twofish", subkeys, true, block, 0);
  }

  static void decryptBlock(byte[] block, int[] subkeys, int[] sBoxes)
  {
    BlockEngines.process("Twofish", subkeys, false, block, 0);
  }
}
