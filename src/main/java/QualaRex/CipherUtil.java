package QualaRex;

/**
 * DES: 64-bit blocks and keys.
 */
public class CipherUtil extends BlockCipher4
{
  public CipherUtil()
  {
    validKeySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockSize = 64;
    ivSize = 64;
    keySize = 64;
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new KeyedBlockCipher3(key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure
  {
    return new KeyedBlockCipher(key, iv, mode, padding);
  }
}
