/*
 * Computes a keyed hash over streamed input with a named digest and padded copies of the key.
 * setAlgorithm creates the inner and outer digests and sizes the output, and setKey builds the two
 * padded key blocks. update feeds the inner pad and then the input in 64-byte blocks, and
 * finalizeDigest hashes the inner result after the outer pad. The key can change only before the
 * first update or after reset.
 */
package QualaRex;

/**
 * This class implements the generic algorithm for any keyed hash,
 * and is further specialized for particular hash functions.
 */
public abstract class Hmac extends KeyedHash {

  /**
   * Block size in bytes, used both for key padding and for input buffering.
   */
  private static final int BLOCK_LENGTH = 64;
  /**
   * 0x36 and 0x5C, the inner and outer pad bytes that are XORed into every byte of the padded key.
   */
  private static final int IPAD_BYTE = 54;
  private static final int OPAD_BYTE = 92;

  private String algorithm;
  /**
   * Set by the first update after construction or reset; while it is true, setKey throws.
   */
  private boolean started = false;
  private byte[] ipadKey = new byte[BLOCK_LENGTH];
  private byte[] opadKey = new byte[BLOCK_LENGTH];
  private MessageDigestBase innerDigest = null;
  private MessageDigestBase outerDigest = null;
  private byte[] buffer = null;
  private int bufferLength = 0;

   /**
    * Creates the SHA-1 keyed hash through createByName.
    */
   public static MessageDigestBase createSha1() 
        throws AlgorithmException {
        return createByName("HMACSHA1");
   }

   /**
    * Only HMACSHA1 and HMACMD5 are accepted, compared with sameText; any other name throws
    * AlgorithmException.
    */
   public static MessageDigestBase createByName(String algorithm) 
        throws AlgorithmException {
        if (StringCodec2.sameText(algorithm, "HMACSHA1")) {
            return new ShaHalf();
        }
        if (StringCodec2.sameText(algorithm, "HMACMD5")) {
            return new MdHalf();
        }

        throw new AlgorithmException("Keyed hash algorithm " + algorithm + " is not supported.");
   }

  protected Hmac(String algo)
  throws AlgorithmException {
    this(algo,null);
  }

  protected Hmac(String algo, byte[] key)
  throws AlgorithmException {
    setAlgorithm(algo);
    setKey(key);
  }

  public String getAlgorithm() {
    return this.algorithm;
  }

  public void setAlgorithm(String algo)
  throws AlgorithmException {
    this.algorithm = algo;
    this.innerDigest = CryptoUtil.getDigest(algorithm);
    this.outerDigest = CryptoUtil.getDigest(algorithm);
    this.started= false;
    // bufferedBytes holds the hash size in bits; a 160-bit digest gives a 20-byte hash value.
    this.bufferedBytes = CryptoUtil.getHashSize(outerDigest);
    this.digest = new byte[this.bufferedBytes/8];
  }

  @Override
  public void setKey(byte[] key)
  throws AlgorithmException {
    int i;
    if (started) {
      throw new AlgorithmException("Cannot set key once hashing has begun.");
    }

    // A null key becomes empty, so each pad is then made only of pad bytes.
    if (key==null) {
      this.key = new byte[0];
    } else if (key.length>BLOCK_LENGTH) {
      this.key = this.innerDigest.digest(key);
    } else {
      this.key= key.clone();
    }

    // The pads are cleared first so that a shorter new key leaves none of an older key's bytes
    // behind. For example, a 20-byte key fills bytes 0 to 19, and bytes 20 to 63 stay zero until
    // the XOR.
    for (i=0; i<BLOCK_LENGTH; i++) {
      ipadKey[i] = opadKey[i] = 0x00;
    }
    System.arraycopy(this.key, 0, ipadKey, 0, this.key.length);
    System.arraycopy(this.key, 0, opadKey, 0, this.key.length);

    for (i=0; i<BLOCK_LENGTH; i++) {
      ipadKey[i] ^= IPAD_BYTE;
      opadKey[i] ^= OPAD_BYTE;
    }
  }

  /**
   * Resets the algorithm to be ready to accept another message.
   */
  @Override
  public void reset()
  throws AlgorithmException {
    this.started = false;
    bufferLength=0;
  }

  @Override
  protected void update(byte[] input, int offset, int length)
  throws AlgorithmException {
    // The first update after a reset restarts the inner digest and feeds it the inner pad block
    // before any message bytes.
    if (!started) {
      this.innerDigest.reset();
      innerDigest.digestInto(ipadKey,0,BLOCK_LENGTH,ipadKey,0);
      buffer = new byte[BLOCK_LENGTH];
      started = true;
    }

    int n = 0;
    while (n<length) {
      // At most the buffer's free space is copied. For example, with 50 bytes buffered and 30
      // arriving, 14 complete the block, which is fed to the digest, and the other 16 start the
      // next block.
      int toCopy = Math.min(buffer.length - bufferLength, length - n);
      System.arraycopy(input, offset+n, buffer, bufferLength, toCopy);

      bufferLength += toCopy;
      n += toCopy;

      if (bufferLength ==buffer.length) {
        innerDigest.digestInto(buffer, 0, buffer.length, buffer, 0);
        bufferLength = 0;
      }
    }
  }

  @Override
  protected byte[] finalizeDigest()
  throws AlgorithmException {
    // The partial block is fed last. started stays true after this, so setKey keeps throwing until
    // reset is called.
    innerDigest.updateAndGetDigest(buffer, 0, bufferLength);
    bufferLength = 0;
    byte[] innerHash = CryptoUtil.getDigest(innerDigest);

    this.outerDigest.reset();
    outerDigest.digestInto(opadKey, 0, BLOCK_LENGTH, opadKey, 0);
    outerDigest.updateAndGetDigest(innerHash, 0, innerHash.length);
    // Output may be truncated to bufferedBytes bits.
    System.arraycopy(CryptoUtil.getDigest(outerDigest), 0, this.digest, 0, this.bufferedBytes/8);
    return this.digest;
  }

}
