package QualaRex;

/**
 * Running digest fed with byte ranges.
 */
interface ByteDigest
{
	void update(byte[] data, int offset, int length);
}
