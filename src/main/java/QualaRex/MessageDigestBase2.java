/*
 * Base for hash algorithms picked by name: subclasses supply reset, update and finish, and this
 * class builds one-shot digests of arrays and streams on them. The BlockTransform methods hash
 * data while passing it through unchanged. The field digest holds the latest result.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

abstract class MessageDigestBase2 implements BlockTransform
{
  protected int digestLength = 0;

  protected byte[] digest = new byte[0];
  protected int bufferPos = 0;

  /**
   * Names must match exactly and case-sensitively, so "SHA1" is accepted but "SHA-1" or "sha1"
   * raises ParseFailure.
   */
  public static MessageDigestBase2 getInstance(String algorithm)
    throws ParseFailure
  {
    if (algorithm.equals("SHA1"))
      return new SHA1Hash();
    if (algorithm.equals("MD5"))
      return new Md5Digest5();
    if (algorithm.equals("SHA-256")) {
      return new SHA256Hash();
    }
    if (algorithm.equals("SHA-384"))
      return new Sha384Algorithm2();
    if (algorithm.equals("SHA-512"))
      return new Sha512Algorithm2();
    if (algorithm.equals("SHA-224"))
      return new Sha224Algorithm2();
    throw new ParseFailure("Hash algorithm " + algorithm + " is not supported.");
  }

  public int getDigestLength()
  {
    return this.digestLength;
  }

  /**
   * Returns the stored array itself, not a copy; it is empty until a digest is finished.
   */
  public byte[] getDigest() {
    return this.digest;
  }

  /**
   * Feeds the bytes into the running hash and copies them unchanged to output, without finishing
   * the digest.
   */
  public int processBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws ParseFailure
  {
    update(input, offset, length);
    System.arraycopy(input, offset, output, outputOffset, length);
    return length;
  }

  public byte[] transformBlock(byte[] input, int offset, int length) throws ParseFailure {
    update(input, offset, length);

    // Finishing here stores the result for getDigest, while the caller gets an unchanged copy of
    // the input.
    this.digest = finish();

    byte[] copy = new byte[length];
    System.arraycopy(input, offset, copy, 0, length);
    return copy;
  }

  public abstract void reset()
    throws ParseFailure;

  public byte[] digest(byte[] data)
    throws ParseFailure
  {
    return digestRange(data, 0, data.length);
  }

  public byte[] digestRange(byte[] data, int offset, int length)
    throws ParseFailure
  {
    // Resetting first discards any earlier partial update so the result covers only this range;
    // the returned clone keeps the stored digest unchanged by callers.
    reset();

    update(data, offset, length);

    this.digest = finish();
    return this.digest.clone();
  }

  public byte[] digestStream(InputStream stream)
    throws ParseFailure, IOException
  {
    reset();

    byte[] buffer = new byte[32768];

    int read = 0;
    // Reads in 32 KB chunks and stops at the first read returning 0 or less.
    while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
      update(buffer, 0, read);
    }

    this.digest = finish();
    return this.digest.clone();
  }

  protected abstract void update(byte[] data, int offset, int length) throws ParseFailure;

  protected abstract byte[] finish()
    throws ParseFailure;
}
