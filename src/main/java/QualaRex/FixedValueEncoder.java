package QualaRex;

class FixedValueEncoder extends Asn1Element
{
	// The value is always written with a width of 4.
	public FixedValueEncoder()
	{
		this.width = 4;
	}

	@Override
	public void encode(Asn1Reader reader)
		throws CodedException
	{
		reader.writeValue(this.value, width);
	}
}
