package QualaRex;

/**
 * Blowfish: 64-bit blocks, keys of 40 to 448 bits; also the block routines.
 */
public class BlowfishEngine extends BlockCipher4
{
  public BlowfishEngine()
  {
    validKeySizes = new KeySizeRange[] { new KeySizeRange(40, 448, 8) };
    validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockSize = 64;
    ivSize = 64;
    keySize = 128;
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new BlowfishCipher2(key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new BlowfishCipher(key, iv, mode, padding);
  }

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
