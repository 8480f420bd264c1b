package QualaRex;

/**
 * Reads the elements of a DER SEQUENCE in order, such as the numbers of a PKCS#1 RSAPrivateKey.
 */
class DerReader
{
	private final BerCodec2 sequence;

	/** Opens the outer SEQUENCE of the given DER bytes. */
	DerReader(byte[] der) throws ErrorUtil
	{
		sequence = new BerCodec2(der).readSequence();
	}

	/** Reads the next element as an INTEGER of at most 4 bytes. */
	int readInt() throws ErrorUtil
	{
		return sequence.readInt();
	}

	/** Reads the content bytes of the next element, such as the big-endian bytes of an INTEGER. */
	byte[] readBitBytes() throws ErrorUtil
	{
		return sequence.readValue();
	}
}
