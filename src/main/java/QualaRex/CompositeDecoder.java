/*
 * Decodes and encodes a constructed element with tag 0x30 that holds an ObjectIdentifier followed
 * by an AttributeValueSet3. Encoding writes both children into a temporary BerCodec and then
 * copies its bytes out.
 */
package QualaRex;

class CompositeDecoder
	extends BerDecoder2
{
	ObjectIdentifier firstDecoder;
	AttributeValueSet3 secondDecoder;

	public CompositeDecoder()
	{
		firstDecoder = new ObjectIdentifier();
		secondDecoder = new AttributeValueSet3();
		expectedTag = 0x30;
	}

	@Override
	public void encode(BerCodec output)
		throws AsnException
	{
		// write to temporary buffer
		BerCodec out = new BerCodec();

		firstDecoder.encode(out);
		secondDecoder.encode(out);

		out.finish();

		output.write(out.toByteArray());
	}

	@Override
	protected int parseContent(byte[] data, int position)
	{
		// Each child's parsed flag is checked, so decoding stops at the first child that fails.
		position = firstDecoder.decode(data, position);
		if (firstDecoder.parsed == false)
			return position;

		position = secondDecoder.decode(data, position);
		if (secondDecoder.parsed == false)
			return position;

		return parseEnd(data, position);
	}
}
