package QualaRex;

/**
 * Base for hash algorithms; the block methods pass data through unchanged while hashing it.
 */
abstract class DigestBase3
{
	/** Hash size in bits. */
	protected int hashSize = 0;
	protected byte[] hashValue = new byte[0];

	/**
	 * Creates a hash algorithm by name; names match exactly and are case sensitive.
	 */
	public static DigestBase3 create(String algorithm) throws DigestException
	{
		if (algorithm.equals("SHA1"))
			return new Sha1Digest4();
		else if (algorithm.equals("MD5"))
			return new Md5Hash();
		else if (algorithm.equals("SHA-256"))
			return new Sha256();
		throw new DigestException("Hash algorithm " + algorithm + " is not supported.");
	}

	/** Returns the hash size in bits. */
	public int encodedLength()
	{
		return hashSize;
	}

	/** Returns the hash computed by the last final block. */
	public byte[] encodedBytes()
	{
		return hashValue;
	}

	/** Hashes a portion of the input and copies it unchanged to the output. */
	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws DigestException
	{
		update(input, offset, length);
		if (output != null && (output != input || outputOffset != offset))
			System.arraycopy(input, offset, output, outputOffset, length);
		return length;
	}

	/** Hashes the last portion of the input, keeps the hash and returns a copy of the input. */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws DigestException
	{
		update(input, offset, length);
		hashValue = doFinal();
		byte[] copy = new byte[length];
		System.arraycopy(input, offset, copy, 0, length);
		return copy;
	}

	public byte[] computeHash(byte[] input) throws DigestException
	{
		return computeHash(input, 0, input.length);
	}

	/** Resets first, so each call hashes only the bytes given here. */
	public byte[] computeHash(byte[] input, int offset, int length) throws DigestException
	{
		reset();
		update(input, offset, length);
		hashValue = doFinal();
		return hashValue.clone();
	}

	public abstract void reset() throws DigestException;

	protected abstract void update(byte[] input, int offset, int length) throws DigestException;

	protected abstract byte[] doFinal() throws DigestException;
}
