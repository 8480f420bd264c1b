/*
 * Describes a cipher with 64-bit blocks, a 64-bit IV and a default 128-bit key. Encryption and
 * decryption each build a different cipher object from the key, the IV and the feedback and tag
 * settings. Generated keys and IVs are random bytes sized from those bit lengths.
 */
package QualaRex;

public class CryptoAlgorithm extends CipherSpec
{
  public CryptoAlgorithm()
  {
    this.validKeySizes = new CipherKeySize[] { new CipherKeySize(40, 128, 8) };
    this.encryptionModes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    this.blockSize = 64;
    this.ivLength = 64;
    this.keySize = 128;
    this.feedbackSize = 1;
    this.tagSize = 1;
  }
	  
  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new BlockStreamCipher(key, iv, this.feedbackSize, this.tagSize);  }
	  
  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new KeyedCipherMode(key, iv, this.feedbackSize, this.tagSize);
  }
	
  @Override
  public void generateKey() throws CryptoException
  {
    // For example, 128 / 8 gives 16 key bytes, and the IV gets 64 / 8 = 8 bytes.
    byte[] keyData = CryptoUtil2.randomBytes(this.keySize / 8);
    setKey(keyData);
  }
	  
  @Override
  public void generateIv() throws CryptoException
  {
    byte[] keyData = CryptoUtil2.randomBytes(this.ivLength / 8);
    setIv(keyData);
  }
	  
  @Override
  public void setKey(byte[] keyData) throws CryptoException
  {
    super.setKey(keyData);
  }
}
