package QualaRex;

/**
 * IDEA: 64-bit blocks, 128-bit keys.
 */
public class IDEACipher extends BlockCipher4
{
  public IDEACipher()
  {
    validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockSize = 64;
    ivSize = 64;
    keySize = 128;
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new IdeaCfbStream(key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new IdeaModeCodec(key, iv, mode, padding);
  }
}
