package QualaRex;

/**
 * Base for symmetric algorithms: key, IV, legal sizes, cipher mode (1 CBC, 2 ECB, 3 OFB, 4 CFB,
 * 5 CTS) and padding (1 none, 2 PKCS #7, 3 zeros, 4 ANSI X.923, 5 ISO 10126), and the factory
 * of encryptors and decryptors.
 */
public abstract class BlockCipher4
{
  protected int keySize;
  protected int blockSize = 64;
  protected int ivSize = 64;
  protected int feedbackSize;
  protected byte[] key = null;
  protected byte[] iv = null;
  protected KeySizeRange[] validKeySizes;
  protected KeySizeRange[] validBlockSizes;
  protected int mode = 1;
  protected int padding = 1;

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void setPadding(int padding)
  {
    this.padding = padding;
  }

  public void setKeySize(int bits) throws ParseFailure
  {
    if (!CryptoUtils2.isValidKeySize(validKeySizes, bits))
      CryptoUtils2.failKeySize(validKeySizes);
    keySize = bits;
    key = null;
  }

  public void setKey(byte[] key) throws ParseFailure
  {
    setKeySize(key.length * 8);
    this.key = key.clone();
  }

  public void setIv(byte[] iv) throws ParseFailure
  {
    ivSize = iv.length * 8;
    this.iv = iv.clone();
  }

  /** A missing key or IV is generated first. */
  public BlockTransform createEncryptor() throws ParseFailure
  {
    if (key == null)
      generateKey();
    if (iv == null)
      generateIv();
    return createEncryptor(key, iv);
  }

  public BlockTransform createDecryptor() throws ParseFailure
  {
    return createDecryptor(key, iv);
  }

  /** Sets odd parity on the 8-byte DES key at offset; DES ignores the parity bits. */
  protected void adjustParity(byte[] key, int offset)
  {
    for (int i = offset; i < offset + 8; i++)
    {
      int b = key[i] & 0xfe;
      key[i] = (byte)(b | ((Integer.bitCount(b) & 1) ^ 1));
    }
  }

  /** Generates a random key of keySize bits. */
  public void generateKey() throws ParseFailure
  {
    setKey(CryptoUtils2.randomBytes(keySize / 8));
  }

  /** Generates a random IV of one block. */
  public void generateIv() throws ParseFailure
  {
    setIv(CryptoUtils2.randomBytes(blockSize / 8));
  }

  public abstract BlockTransform createEncryptor(byte[] key, byte[] iv) throws ParseFailure;

  public abstract BlockTransform createDecryptor(byte[] key, byte[] iv) throws ParseFailure;
}
