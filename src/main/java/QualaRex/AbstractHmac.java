/*
 * Computes an HMAC-style keyed hash over a hash chosen by name. The key is reduced to at most one
 * block and XORed into an inner and an outer pad. Input goes through the inner digest in whole
 * blocks after the inner pad, and doFinal hashes the outer pad followed by the inner result. The
 * constructor must run selectBlockSize, initDigests and setData in that order, and started locks
 * the key from the first update until reset.
 */
package QualaRex;

abstract class AbstractHmac extends ByteBlobBase {
  private boolean started = false;
  private DigestBase innerDigest = null;
  private DigestBase outerDigest = null;
  private String digestName;
  private byte[] innerPad, outerPad;
  private byte[] buffer = null;
  private int bufferOffset = 0;
  /**
   * Block size of the hash in bytes, chosen by selectBlockSize for this instance.
   */
  private int blockSize = 64;
  
  /**
   * selectBlockSize allocates the pads and initDigests creates innerDigest, and setData needs
   * both, so this order is required.
   */
  protected AbstractHmac(String algorithm, byte[] secretKey) throws CryptoException {
    selectBlockSize(algorithm);
    initDigests(algorithm);
    setData(secretKey);
  }
  
  public void selectBlockSize(String algorithm) throws CryptoException {
    if (StringCodec2.matches(algorithm, "SHA1")) {
      blockSize = 64;
    } else if (StringCodec2.matches(algorithm, "SHA224")) {
      blockSize = 64;
    } else if (StringCodec2.matches(algorithm, "SHA256")) {
      blockSize = 64;
    } else if (StringCodec2.matches(algorithm, "SHA384")) {
      blockSize = 128;
    } else if (StringCodec2.matches(algorithm, "SHA512")) {
      blockSize = 128;
    } else if (StringCodec2.matches(algorithm, "MD5")) {
      blockSize = 64;
    } else if (StringCodec2.matches(algorithm, "RIPEMD160")) {
      blockSize = 64;
    } else {
      throw new CryptoException("Keyed hash algorithm " + algorithm + " is not supported.");
    } 
    this.innerPad = new byte[blockSize];
    this.outerPad = new byte[blockSize];
  }
  
  /**
   * digestLength is divided by 8 to size digestValue, so it is treated as a bit count; started is
   * cleared so a new key may be set.
   */
  public void initDigests(String hashAlgName) throws CryptoException {
    this.digestName = hashAlgName;
    this.innerDigest = createDigest(this.digestName);
    this.outerDigest = createDigest(this.digestName);
    this.started = false;
    this.digestLength = CryptoUtil2.getDigestSize(this.outerDigest);
    this.digestValue = new byte[this.digestLength / 8];
  }
  
  protected DigestBase createDigest(String algName) throws CryptoException { return CryptoUtil2.createDigest(algName); }
  
  /**
   * Keys longer than blockSize are replaced by their inner-digest hash, so with SHA256 a 100-byte
   * key becomes 32 bytes. Shorter keys are copied and zero-padded to the block before the XOR.
   */
  @Override
  public void setData(byte[] secretKey) throws CryptoException {
    if (this.started)
      throw new CryptoException("Cannot set key once hashing has begun."); 
    if (secretKey == null) {
      this.data = new byte[0];
    } else if (secretKey.length > blockSize) {
      this.data = this.innerDigest.digest(secretKey);
    } else {
      this.data = secretKey.clone();
    } 
    for (int ii = 0; ii < blockSize; ii++)
      this.outerPad[ii] = this.innerPad[ii] = 0; 
    System.arraycopy(this.data, 0, this.innerPad, 0, this.data.length);
    System.arraycopy(this.data, 0, this.outerPad, 0, this.data.length);
    for (int j = 0; j < blockSize; j++) {
      this.innerPad[j] = (byte)(this.innerPad[j] ^ 0x36);
      this.outerPad[j] = (byte)(this.outerPad[j] ^ 0x5C);
    } 
  }
  
  @Override
  public void reset() throws CryptoException {
    this.started = false;
    this.bufferOffset = 0;
    this.innerDigest.reset();
    this.outerDigest.reset();
  }
  
  @Override
  protected void update(byte[] src, int offset, int length) throws CryptoException {
    int numCopied = 0;
    if (!this.started) {
      this.innerDigest.reset();
      // The inner pad goes in as the first block, before any message bytes.
      this.innerDigest.transformInto(this.innerPad, 0, blockSize, this.innerPad, 0);
      this.buffer = new byte[blockSize];
      this.started = true;
    } 
    while (numCopied < length) {
      // With blockSize 64, bufferOffset 50 and 20 bytes left, 14 bytes fill the block, which is
      // hashed, and the other 6 start the next one.
      int amount = Math.min(this.buffer.length - this.bufferOffset, length - numCopied);
      System.arraycopy(src, offset + numCopied, this.buffer, this.bufferOffset, amount);
      this.bufferOffset += amount;
      numCopied += amount;
      if (this.bufferOffset == this.buffer.length) {
        this.innerDigest.transformInto(this.buffer, 0, this.buffer.length, this.buffer, 0);
        this.bufferOffset = 0;
      } 
    } 
  }
  
  @Override
  protected byte[] doFinal() throws CryptoException {
    // The partial block still in buffer is added before the inner hash is read. doFinal leaves
    // started set, so setData throws until reset is called.
    this.innerDigest.transform(this.buffer, 0, this.bufferOffset);
    this.bufferOffset = 0;
    byte[] tempBuffer = CryptoUtil2.getDigestBytes(this.innerDigest);
    this.outerDigest.reset();
    this.outerDigest.transformInto(this.outerPad, 0, blockSize, this.outerPad, 0);
    this.outerDigest.transform(tempBuffer, 0, tempBuffer.length);
    tempBuffer = CryptoUtil2.getDigestBytes(this.outerDigest);
    System.arraycopy(tempBuffer, 0, this.digestValue, 0, this.digestLength / 8);
    return this.digestValue;
  }
}
