package QualaRex;

/**
 * A BER text element (the RFC822Name, dNSName or URI of a subject alternative name, IA5String)
 * whose content decodes to text, as do the bytes given to decodeText.
 */
class TextDecoder extends BerDecoder2
{
	public TextDecoder()
	{
		expectedTag = 22;
	}

	@Override
	public void encode(BerCodec codec) throws AsnException
	{
		codec.writeElement(content, expectedTag);
	}

	/** The bytes as text (UTF-8, of which ASCII is a part). */
	public String decodeText(byte[] data)
	{
		return StringCodec2.fromBytes(data);
	}
}
