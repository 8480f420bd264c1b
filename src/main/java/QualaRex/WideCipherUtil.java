package QualaRex;

/**
 * XXTEA (corrected block TEA): the whole buffer is one block of 32-bit little-endian words, at
 * least two, under a 128-bit key.
 */
public class WideCipherUtil extends KeyedCipher
{
  private static final int DELTA = 0x9e3779b9;

  public WideCipherUtil()
  {
    validKeySizes = new CipherKeySize[] { new CipherKeySize(128, 128, 0) };
    encryptionModes = new CipherKeySize[] { new CipherKeySize(64, 64, 0) };
    blockSize = 64;
    ivLength = 64;
    keySize = 128;
    feedbackSize = 1;
    tagSize = 1;
  }

  @Override
  public BlockCodec createEncryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new KeyedCipherStream(key, iv, feedbackSize, tagSize);
  }

  @Override
  public BlockCodec createDecryptor(byte[] key, byte[] iv) throws CryptoException
  {
    return new KeyedCipherWide(key, iv, feedbackSize, tagSize);
  }

  /** Loads the 16-byte key as four little-endian words. */
  static void expandKey(byte[] key, int[] words)
  {
    for (int i = 0; i < 4; i++)
      words[i] = (key[4 * i] & 0xff) | (key[4 * i + 1] & 0xff) << 8 | (key[4 * i + 2] & 0xff) << 16 | (key[4 * i + 3] & 0xff) << 24;
  }

  static void encrypt(byte[] block, int[] key)
  {
    int[] v = toWords(block);
    int n = v.length;
    int rounds = 6 + 52 / n;
    int sum = 0;
    int z = v[n - 1];
    while (rounds-- > 0)
    {
      sum += DELTA;
      int e = (sum >>> 2) & 3;
      for (int p = 0; p < n; p++)
      {
        int y = v[(p + 1) % n];
        z = v[p] += mx(sum, y, z, p, e, key);
      }
    }
    fromWords(v, block);
  }

  static void decrypt(byte[] block, int[] key)
  {
    int[] v = toWords(block);
    int n = v.length;
    int rounds = 6 + 52 / n;
    int sum = rounds * DELTA;
    int y = v[0];
    while (rounds-- > 0)
    {
      int e = (sum >>> 2) & 3;
      for (int p = n - 1; p >= 0; p--)
      {
        int z = v[(p + n - 1) % n];
        y = v[p] -= mx(sum, y, z, p, e, key);
      }
      sum -= DELTA;
    }
    fromWords(v, block);
  }

  private static int mx(int sum, int y, int z, int p, int e, int[] key)
  {
    return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
  }

  private static int[] toWords(byte[] block)
  {
    int[] v = new int[block.length / 4];
    for (int i = 0; i < v.length; i++)
      v[i] = (block[4 * i] & 0xff) | (block[4 * i + 1] & 0xff) << 8 | (block[4 * i + 2] & 0xff) << 16 | (block[4 * i + 3] & 0xff) << 24;
    return v;
  }

  private static void fromWords(int[] v, byte[] block)
  {
    for (int i = 0; i < v.length; i++)
      for (int b = 0; b < 4; b++)
        block[4 * i + b] = (byte)(v[i] >>> (8 * b));
  }
}
