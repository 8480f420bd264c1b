/*
 * Base for message digests picked by name, with one-shot, byte-range and stream hashing built on
 * the update and doFinal steps each subclass supplies. Each full-digest method resets first, feeds
 * the input, stores the final digest in digestValue and returns a copy of it. The transform
 * methods instead pass data through unchanged while hashing it.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

abstract class DigestBase implements BlockCodec
{

	protected int digestLength = 0;
	protected byte[] digestValue = new byte[0];
	protected int bufferedBytes = 0;

	public static DigestBase forAlgorithm(String algorithm) throws CryptoException
	{
		// Names must match exactly, including case; anything else throws CryptoException.
		if (algorithm.equals("SHA1"))
		{
			return new Sha1Digest3();
		}
		else if (algorithm.equals("MD5"))
		{
			return new Md5Digest2();
		}
		else if (algorithm.equals("SHA-256"))
		{
			return new Sha256Digest();
		}
		throw new CryptoException("Hash algorithm " + algorithm + " is not supported.");
	}

	public int getDigestLength()
	{
		return digestLength;
	}

	public byte[] getDigestValue()
	{
		return digestValue;
	}

	/**
	 * Adds the bytes to the running hash without finishing it, so several calls can hash
	 * consecutive blocks before transform finishes the digest.
	 */
	public int transformInto(byte[] source, int offset, int sourceByteSize, byte[] result,
			int resultOffset) throws CryptoException
	{
		update(source, offset, sourceByteSize);
		System.arraycopy(source, offset, result, resultOffset, sourceByteSize);
		return sourceByteSize;
	}

	public byte[] transform(byte[] source, int offset, int sourceByteSize) throws CryptoException
	{
		update(source, offset, sourceByteSize);
		digestValue = doFinal();
		byte[] newOne = new byte[sourceByteSize];
		System.arraycopy(source, offset, newOne, 0, sourceByteSize);
		return newOne;

	}

	public abstract void reset() throws CryptoException;

	public byte[] digest(byte[] input) throws CryptoException
	{
		return computeDigest(input, 0, input.length);
	}

	public byte[] computeDigest(byte[] input, int offset, int inputLength) throws CryptoException
	{
		reset();

		update(input, offset, inputLength);
		digestValue = doFinal();
		return digestValue.clone();
	}

	public byte[] digestStream(InputStream input) throws CryptoException, IOException
	{

		reset();
		byte[] buffer = new byte[32768];
		int bytesRead = 0;
		// Stops when read returns 0 or -1, hashing whatever was read up to then.
		while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0)
		{
			update(buffer, 0, bytesRead);
		}
		digestValue = doFinal();
		return digestValue.clone();
	}

	protected abstract void update(byte[] input, int offset, int length) throws CryptoException;

	protected abstract byte[] doFinal() throws CryptoException;

}
