package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/** Abstract base class for hash algorithms. */
public abstract class MessageDigestBase
{
    protected int      bufferedBytes = 0;
    protected byte[]   digest        = new byte[0];
    protected int      bufferPos     = 0;

    /** Creates a SHA1 hash algorithm object. */
    public static MessageDigestBase createSha1() throws AlgorithmException
    {
        return createByName("SHA1");
    }

    /** Creates a hash algorithm object of the type specified. */
    public static MessageDigestBase createByName(String type) throws AlgorithmException
    {
        // Names must match exactly and are case-sensitive; "sha1" is rejected.
        if      (type.equals("SHA1"))
            return new CryptoFactory();
        else if (type.equals("MD5"))
            return new JavaDigest("MD5", 128);
        else
            throw new AlgorithmException("Hash algorithm " + type + " is not supported.");
    }

    /** Indicates that hash algorithms can be reused. */
    public boolean isReusable()
    {
        return true;
    }

    /** Indicates that hash algorithms can operate on chunks of data. */
    public boolean isStreamable()
    {
        return true;
    }

    /** Returns 0, as the algorithm does not operate in block mode. */
    public int getBlockSize()
    {
        return 0;
    }

    /** Returns 0, as the algorithm does not require padding. */
    public int getPaddingLength()
    {
        return 0;
    }

    /** Returns the buffered byte count. */
    public int getDigestSize()
    {
        // This returns bufferedBytes rather than the length of the digest array.
        return bufferedBytes;
    }

    /** Returns the digest buffer. */
    public byte[] getDigestValue()
    {
        return digest;
    }

    /** Digests a portion of the input and copies it unchanged to the output. */
    public int digestInto(byte[] input, int offset, int len, byte[] output, int output_offset) throws AlgorithmException
    {
        update(input, offset, len);
        // The input is copied through unchanged; hashing only records it.
        System.arraycopy(input, offset, output, output_offset, len);
        return len;
    }

    /** Digests a portion of the input and returns the unchanged input buffer. */
    public byte[] updateAndGetDigest(byte[] input, int offset, int len) throws AlgorithmException
    {
        update(input, offset, len);
        // The digest field holds the hash of everything fed since the last reset, because this
        // call does not reset first.
        digest = finalizeDigest();
        byte[] ret = new byte[len];
        System.arraycopy(input, offset, ret, 0, len);
        return ret;
    }

    /** Resets the state of the hash algorithm. */
    public abstract void reset() throws AlgorithmException;

    /** Digests the entire input buffer and returns the hash. */
    public byte[] digest(byte[] buffer) throws AlgorithmException
    {
        return digest(buffer, 0, buffer.length);
    }

    /** Digests a portion of the input buffer and returns the hash. */
    public byte[] digest(byte[] buffer, int offset, int len) throws AlgorithmException
    {
        // Resets first, so each call hashes only the bytes given here.
        reset();
        update(buffer, offset, len);
        digest = finalizeDigest();
        // A copy is returned so callers cannot change the stored digest.
        return digest.clone();
    }

    /** Digests the entire stream and returns the hash. */
    public byte[] digestStream(InputStream stream) throws AlgorithmException, IOException
    {
        reset();

        byte[] buffer = new byte[32768];
        int count = 0;

        // Reading stops at the first read that returns zero or less, as well as at end of stream.
        while ((count = stream.read(buffer, 0, buffer.length)) > 0)
            update(buffer, 0, count);

        digest = finalizeDigest();
        return digest.clone();
    }

    /** Digests a portion of the input. */
    protected abstract void update(byte[] input, int offset, int len) throws AlgorithmException;

    /** Returns the final digest. */
    protected abstract byte[] finalizeDigest() throws AlgorithmException;
}
