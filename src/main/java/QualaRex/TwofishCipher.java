package QualaRex;

/**
 * Twofish: 128-bit blocks, keys of 128, 192 or 256 bits; also the block routines.
 */
public class TwofishCipher extends BlockCipher4
{
  public TwofishCipher()
  {
    validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
    validBlockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    blockSize = 128;
    ivSize = 128;
    keySize = 256;
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new BlockEncryptStage(key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new BlockCipherStage(key, iv, mode, padding);
  }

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
