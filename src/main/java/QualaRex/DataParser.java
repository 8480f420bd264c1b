package QualaRex;

/**
 * ASN.1 sequence holding a version and a serial element.
 */
class DataParser
extends BerDecoder2
{
	Asn1Integer2            version = new Asn1Integer2();
	BerDecoder2             serial  = new BerDecoder2();

	/**
	 * 0x30 is the ASN.1 SEQUENCE tag.
	 */
	public DataParser()       { tag=0x30; }
	
	@Override
	public void encode(final BerCodec writer) throws CodedException
	{
		// initialize the temporary storage writer
		BerCodec taw = new BerCodec();
		version.encode(taw);
		serial.encode(taw);
		// wrap the encoded fields in a sequence
		taw.wrap(tag);
		// put this sequence in the output writer
		writer.write(taw.toByteArray());
	}

	@Override
	protected int decodeContent(final byte[] buf, int   off)
	{
		off = version.decode(buf, off);
		// A missing field stops the decode early without finishDecode, and the offset reached so
		// far is returned.
		if(!version.present) return off; 
		off = serial.decode(buf, off);
		if(!serial.present) return off; 
		return finishDecode(buf, off);
	}
}
