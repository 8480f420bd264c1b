/*
 * Sets default sizes, mode and padding for a block-cipher processor, and creates its random key,
 * IV and KeyedBlockStream transforms.
 */
package QualaRex;

public class SymmetricParams
    extends AbstractProcessor {

  public SymmetricParams() {
    validKeySizes = new KeySizeRange[] {
        new KeySizeRange(8, 2048, 8)};
    validBlockSizes = new KeySizeRange[] {
        new KeySizeRange(8, 2048, 8)};
    // Sizes are in bits: the defaults are a 128-bit key and 64-bit block and feedback sizes.
    feedbackSize = 64;
    blockSize = 64;
    keySize = 128;
    mode = 1;
    padding = 1;
  }

  @Override
  public void generateKey() throws ParseFailure {
    // keySize / 8 random bytes, which is 16 for the default 128.
    setKey(CryptoUtils2.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws ParseFailure {
    // One block of random bytes, which is 8 for the default 64-bit block.
    setIv(CryptoUtils2.randomBytes(blockSize / 8));
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws
      ParseFailure {
    return new KeyedBlockStream(key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws
      ParseFailure {
    // Built exactly like the encryptor; no direction flag is passed from here.
    return new KeyedBlockStream(key, iv, mode, padding);
  }

}
