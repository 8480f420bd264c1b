/*
 * BER element with tag 4 whose encode writes value when it is set, and otherwise the bytes passed
 * at construction.
 */
package QualaRex;

class RawBytesElement	extends BerDecoder2
{
	@Override
	public void encode(BerCodec codec) throws CodedException2
	{
		codec.writeElement(value != null ? value : content, expectedTag);
	}

	public RawBytesElement(byte [] p_content)
	{
		expectedTag = 4;
		content = p_content;
	}

    public RawBytesElement()
    {
        expectedTag = 4;
    }
}
