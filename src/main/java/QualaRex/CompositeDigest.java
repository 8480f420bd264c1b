/*
 * Produces one 36-byte digest: the MD5 hash in bytes 0 to 15, followed by the SHA-1 hash in bytes
 * 16 to 35. Each update feeds the same span to both inner digests, and finishing joins their
 * results.
 */
package QualaRex;

public class CompositeDigest extends DigestBase3 {
  private DigestBase3 md5Digest;
  private DigestBase3 digest;

  public CompositeDigest() {
    // MD5 (128 bits) followed by SHA-1 (160 bits)
    this.hashSize = 288;

    try {
      // Creates the two inner digests; until this runs, both fields are null and update would fail
      // on them.
      this.reset();
    } catch (Exception e) {
    }

  }

  @Override
  protected void update(byte[] data, int offset, int length) throws DigestException {
    if (data == null) {
      throw new NullParamException("data");
    } else {
      // The same array is passed as input and output, so the inner digests receive the data
      // unchanged.
      this.md5Digest.transformBlock(data, offset, length, data, offset);
      this.digest.transformBlock(data, offset, length, data, offset);
    }
  }

  @Override
  protected byte[] doFinal() throws DigestException {
    byte[] empty = new byte[0];
    // Empty final blocks close both digests without adding any data beyond what update supplied.
    this.md5Digest.transformFinalBlock(empty, 0, empty.length);
    this.digest.transformFinalBlock(empty, 0, empty.length);
    byte[] md5Hash = RsaUtil.getEncodedBytes(this.md5Digest);
    byte[] sha1Hash = RsaUtil.getEncodedBytes(this.digest);
    // Here 288 / 8 gives 36 bytes, exactly 16 for MD5 plus 20 for SHA-1.
    this.hashValue = new byte[this.hashSize / 8];
    System.arraycopy(md5Hash, 0, this.hashValue, 0, md5Hash.length);
    System.arraycopy(sha1Hash, 0, this.hashValue, md5Hash.length, sha1Hash.length);
    return this.hashValue;
  }

  @Override
  public void reset() throws DigestException {
    // Replacing both digests with fresh instances discards any partly hashed data.
    this.md5Digest = new Md5Hash();
    this.digest = DigestBase3.create("SHA1");
  }
}
