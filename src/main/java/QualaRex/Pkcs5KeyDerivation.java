/*
 * Stretches a seed buffer to any requested length by hashing it together with a 4-byte counter,
 * using a hash algorithm looked up by name, SHA1 unless changed.
 */
package QualaRex;

public class Pkcs5KeyDerivation extends ByteTransform
{

  private String hashAlgorithm = "SHA1";

  public Pkcs5KeyDerivation()
  {
    super();
  }

  public String getHashAlgorithm()
  {
    return this.hashAlgorithm;
  }

  public void setHashAlgorithm(String value) throws Exception
  {
    if (value == null)
      throw new NullArgumentException("value");
    this.hashAlgorithm = value;
  }

  /**
   * Builds the output from hash blocks over the buffer followed by a 4-byte big-endian counter.
   */
  @Override
  public byte[] transform(byte[] buffer, int length) throws AlgorithmException
  {
    if (buffer == null)
      throw new NullArgumentException("rgbSeed");
    if (length < 0)
      throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");
    // A length of 0 skips the loop and returns an empty array.
    byte[] rgb = new byte[length];
    MessageDigestBase hash = MessageDigestBase.createByName(this.hashAlgorithm);
    byte[] indexBytes = new byte[4];
    // getHashSize is divided by 8 to turn its bit count into a byte count.
    int hashSize = CryptoUtil.getHashSize(hash) / 8;
    int index = 0;
    // Each pass writes one hash block for counter values 0, 1, 2 and so on. With 20-byte blocks
    // and length 50, the passes start at 0, 20 and 40 and copy 20, 20 and then 10 bytes.
    for (int i = 0; i < length; i += hashSize)
    {
      indexBytes[0] = (byte) (index >> 24);
      indexBytes[1] = (byte) (index >> 16);
      indexBytes[2] = (byte) (index >> 8);
      indexBytes[3] = (byte) (index);
      hash.digestInto(buffer, 0, buffer.length, buffer, 0);
      hash.updateAndGetDigest(indexBytes, 0, 4);
      byte[] blockBytes = CryptoUtil.getDigest(hash);
      if (hashSize <= ((length - i)))
      {
        System.arraycopy(blockBytes, 0, rgb, i, hashSize);
      }
      else
      {
        System.arraycopy(blockBytes, 0, rgb, i, length - i);
      }
      // The reset makes each block a fresh hash of the seed and counter, with no state carried
      // over from the previous block.
      hash.reset(); 
      index++;
    }
    return rgb;
  }
}
