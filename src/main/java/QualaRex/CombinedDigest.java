package QualaRex;

/**
 * CombinedDigest is used to calculate a SHA-1 and MD5 hash of a stream of bytes at the
 * same time.
 *
 */
public class CombinedDigest extends MessageDigestBase
{
	/**
	 * The MD5 digest that is used.
	 */
	private MessageDigestBase md5Digest;

	/**
	 * The SHA1 digest that is used.
	 */
	private MessageDigestBase sha1Digest;
	
	/**
	 * The combined digest is 36 bytes: 16 from MD5 followed by 20 from SHA-1.
	 */
	public CombinedDigest()
	{
		// The size of the combined digest in bits, like the other hashes: 36 bytes.
		bufferedBytes = 288;
		
		try
		{
			// Any failure to create the digests is swallowed, which leaves them null.
			this.reset();
		}
		catch(Exception e)
		{
			//Hack.  Just eat it.
		}
	}
	
	/**
	 * Updates the digest with length bytes from the buffer, starting at
	 * startIndex bytes into the buffer.
	 *
	 * @param buffer The input buffer to hash.
	 * @param startIndex The starting index into the buffer.
	 * @param length The number bytes of the buffer to hash.
	 * @throws AlgorithmException If there is a problem with the digest.
	 */
	@Override
	protected void update(byte[] buffer, int startIndex,
			int length) throws AlgorithmException
	{
        if(buffer == null) throw new ArgumentNullException("data");
		
		// Both digests receive the same bytes.
		md5Digest.digestInto(buffer, startIndex, length, buffer, startIndex);
		sha1Digest.digestInto(buffer, startIndex, length, buffer, startIndex);
	}
	
	/**
	 * Finalizes the digest and returns the value of the digest.
	 *
	 * @return The digest of the data that has been input so far.
	 * @throws AlgorithmException If there is a problem with the digest.
	 */
	@Override
	protected byte[] finalizeDigest() throws AlgorithmException
	{
		byte[] buffer = new byte[0];

		// An empty update is used just to finish each digest.
		md5Digest.updateAndGetDigest(buffer, 0, buffer.length);
		sha1Digest.updateAndGetDigest(buffer, 0, buffer.length);
		
		byte[] md5Mac = CryptoUtil.getDigest(md5Digest);
		byte[] sha1Mac = CryptoUtil.getDigest(sha1Digest);
		
		digest = new byte[this.bufferedBytes / 8];
		
		// MD5 comes first, then SHA-1, in that fixed order.
		System.arraycopy(md5Mac, 0, digest, 0, md5Mac.length);
		System.arraycopy(sha1Mac, 0, digest, md5Mac.length, sha1Mac.length);
		
		return digest;
	}
	
	/**
	 * Resets the state of this digest.
	 *
	 */
	@Override
	public void reset() throws AlgorithmException
	{
		// Reset replaces both digests with new instances.
		md5Digest = MessageDigestBase.createByName("MD5");
		sha1Digest = MessageDigestBase.createByName("SHA1");
	}
}
