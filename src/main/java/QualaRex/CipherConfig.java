/*
 * Configures a symmetric algorithm with 64-bit blocks that accepts keys from 8 to 128 bits in
 * 8-bit steps, with a 64-bit default. It supplies random keys and IVs, and uses separate classes
 * for the encryptor and the decryptor.
 */
package QualaRex;

public class CipherConfig
  extends SymmetricAlgorithm
{
  public CipherConfig()
  {
    legalKeySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
    legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    
    feedbackSize = 64;
    blockSize = 64;
    keySize = 64;
    
    cipherMode = 1;
    paddingMode = 1;
  }
  
  @Override
  public void initEncryptKey() throws AlgorithmException {
    // keySize is in bits, so the default 64 gives an 8-byte random key.
    setKey(CryptoUtil.randomBytes(keySize / 8));
  }
  
  @Override
  public void initDecryptKey() throws AlgorithmException {
    // Sets a random IV of blockSize / 8 = 8 bytes and leaves the key as it is.
    setIV(CryptoUtil.randomBytes(blockSize / 8));
  }
  
  @Override
  public CipherMode createEncryptor(byte[] key, byte[] iv) throws AlgorithmException {
    return new ExpandedKeyCipher(key, iv, cipherMode, paddingMode);
  }
  
  @Override
  public CipherMode createDecryptor(byte[] key, byte[] iv) throws AlgorithmException {
    return new TableCipher(key, iv, cipherMode, paddingMode);
  }
}
