package QualaRex;

/**
 * ASN.1 SEQUENCE (tag 0x30) made of a header and a body.
 */
class PacketCodec extends AsnElement
{
	AsnElement header = new AsnElement();
	AsnElement body = new AsnElement();

	public PacketCodec()
	{
		this.tag = 0x30;
	}

	// encode fields
	@Override
	public void encode(BerCodec2 buffer)
		throws ExceptionText
	{
		// write data to a temporary buffer
		BerCodec2 temp = new BerCodec2();
		
		// encode fields inside temporary block
		header.encode(temp);
		// The header must be encoded before the body, and decode reads them in the same order.
		body.encode(temp);
		
		// set the tag of the temp buffer
		temp.setExplicitTag(this.tag);
		
		// copy the temp buffer contents into current block
		byte[] valueBlock = temp.toEncodedBytes();
		buffer.writeRaw(valueBlock, temp.isDefinite(), temp.getByteCount(), temp.hasEndMarker());
	}

	// decode fields
	@Override
	public void decode(BerCodec2 buffer)
		throws ExceptionText
	{
		// Decoding reads from a copy of the buffer, so the caller's buffer position is not moved.
		BerCodec2 temp = buffer.duplicate();
		verifyTag(temp);
		
		// read data from temporary buffer
		header.decode(temp);
		body.decode(temp);
		
		// skip any unread explicit blocks
		temp.skipEndMarker();
	}
}
