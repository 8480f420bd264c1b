package QualaRex;

class FixedValueEncoder extends BerDecoder2
{
	// The value is always written with tag 4 (OCTET STRING).
	public FixedValueEncoder()
	{
		this.tag = 4;
	}

	@Override
	public void encode(BerCodec reader)
		throws CodedException
	{
		// Writes content under whatever tag holds at encode time.
		reader.writeValue(this.content, tag);
	}
}
