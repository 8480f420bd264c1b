package QualaRex;

/**
 * Concatenates an MD5 digest and a SHA1 digest of the same input.
 */
public class DualDigest extends DigestBase
{
	// The primary and secondary digests.
	private DigestBase primaryDigest;
	private DigestBase secondaryDigest;

	public DualDigest()
	{
		// 16 bytes from the primary digest plus 20 from the secondary give 36 bytes, or 288 bits.
		digestLength = 288; // 16*8 + 20*8

		try
		{
			reset();
		}
		catch (Exception ex) { }
	}

	@Override
	protected void update(byte[] data, int offset, int length) throws CryptoException
	{
		if (data == null)
			throw new NullParameterException("data");
			
		// Recycle the input buffer as the output buffer.
		primaryDigest.transformInto(data, offset, length, data, offset);
		secondaryDigest.transformInto(data, offset, length, data, offset);
	}

	@Override
	protected byte[] doFinal() throws CryptoException
	{
		// Update with no data.
		byte[] buffer = new byte[0];
		// An empty transform before reading each hash.
		primaryDigest.transform(buffer, 0, buffer.length);
		secondaryDigest.transform(buffer, 0, buffer.length);
		
		// Dump the digest values, and return.		
		byte[] primary = CryptoUtil2.getDigestBytes(primaryDigest);
		byte[] secondary = CryptoUtil2.getDigestBytes(secondaryDigest);
		
		digestValue = new byte[digestLength / 8];
		// The primary digest comes first, and the secondary is placed right after its length.
		System.arraycopy(primary, 0, digestValue, 0, primary.length);
		System.arraycopy(secondary, 0, digestValue, primary.length, secondary.length);
		
		return digestValue;
	}

	@Override
	public void reset() throws CryptoException
	{
		// Create the primary & secondary digests.
		primaryDigest = new Md5Digest2();
		secondaryDigest = DigestBase.forAlgorithm("SHA1");
	}
}
