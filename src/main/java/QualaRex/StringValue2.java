/*
 * Holds one text value as an element with tag 19, converting it to bytes through StringCodec2 on
 * encode and back on decode.
 */
package QualaRex;

/**
 * Scalar StringValue2 value.
 */

class StringValue2 extends AsnElement
{
	String text = "";

	public StringValue2()
	{
		this.tag = 19; 
	}

	public StringValue2(String text)
	{
		this.tag = 19; 
		this.text = text;
	}

	@Override
	public void encode(BerCodec2 output) throws ErrorUtil
	{
		byte[] values = StringCodec2.stringToBytes(text);

		output.writeValue(values, tag);
	}

	@Override
	public void decode(BerCodec2 input) throws ErrorUtil
	{
		byte[] values = input.readValue();

		text = StringCodec2.bytesToString(values);
		
		// The tag is checked only after the value has been read and the text replaced.
		checkTag(input);

	}

}
