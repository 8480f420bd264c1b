/*
 * Reads and writes a signed INTEGER (tag 2) of at most four content bytes.
 */
package QualaRex;

//-----------------------------------------------------------------------------
// Class Asn1Integer2
//-----------------------------------------------------------------------------
class Asn1Integer2 extends BerDecoder2
{
	int value;
	/** The value set or read under its other names. */
	int number;
	int version;
	
	public Asn1Integer2()
	{
		super();
		tag = 2;
	}
	
	@Override
	public void encode(BerCodec der) throws CodedException
	{
		// Writes the first non-zero of value, version and number, so setting any one is enough; if
		// all are zero, 0 is written.
		der.writeInt(value != 0 ? value : (version != 0 ? version : number), tag);
	}
	
	@Override
	protected void onDecoded()
	{
		if (contentLength > 4)
			throw new CodedException(446, "Error decoding.");
		// Seeding with -1 when the top bit is set sign-extends the result: content FF 7F gives -1,
		// then -1, then -129.
		value = ((content[0] & 0x80) != 0 ? -1 : 0);
		for (int i = 0; i < contentLength; i++)
			value = (value << 8) | (content[i] & 0xff);
		number = value;
		version = value;
	}
}
