package QualaRex;

class FixedValueEncoder extends BerDecoder2
{
	// The value is always written with a width of 4.
	public FixedValueEncoder()
	{
		this.width = 4;
	}

	@Override
	public void encode(BerCodec reader)
		throws CodedException
	{
		reader.writeValue(this.value, width);
	}
}
