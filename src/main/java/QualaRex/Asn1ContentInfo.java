/*
 * Encodes and parses a SEQUENCE holding an object identifier, a context-tagged block (0xa0) and an
 * optional SET-tagged attribute set. Parsing accepts only two identifiers and reads the tagged
 * block generically for either. It then checks whether a SET follows to decide if the optional set
 * is present. Encoding writes the optional set only when it is enabled, retagging it as 49 first.
 */
package QualaRex;

//-----------------------------------------------------------------------------
// Class Asn1ContentInfo
//-----------------------------------------------------------------------------
class Asn1ContentInfo extends BerDecoder2
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	ConstructedBlock cipherContent = new ConstructedBlock(0xa0);
	Pkcs12AttributeSet ivField = new Pkcs12AttributeSet();
	
	/**
	 * Set once the optional field's presence has been decided, so a later parse on the same
	 * instance reuses that decision instead of inspecting the next byte again.
	 */
	private boolean ivFlagRead = false;
	
	public Asn1ContentInfo()
	{
		super();
		tag = 48;
	}
	
	@Override
	public void encode(BerCodec der) throws CodedException
	{
		BerCodec inner = new BerCodec();
		contentType.encode(inner);
		cipherContent.encode(inner);
		if (ivField.isEnabled())
		{
			ivField.setExpectedTag(49);
			ivField.encode(inner);
		}
		inner.wrap(tag);
		der.append(inner.toByteArray());
	}
	
	@Override
	protected int parseContent(byte[] buffer, int start)
	{
		int p = contentType.parse(buffer, start);
		if (!contentType.complete)
			return p;
		Object o = null;
		
		if (contentType.oidString.equals("1.2.840.113549.1.12.10.1.2"))
		{
			p = cipherContent.parseInto(buffer, p, new BerDecoder2());
			if (!cipherContent.complete)
				return p;
		}
		else if (contentType.oidString.equals("1.2.840.113549.1.12.10.1.3"))
		{
			p = cipherContent.parseInto(buffer, p, new BerDecoder2());
			if (!cipherContent.complete)
				return p;
		}
		else
			throw new CodedException(224, "Unrecognized Content-Type object identifier " + contentType.oidString);
		
		// The optional set is looked for only when bytes remain after the tagged block; otherwise
		// its enabled state is left as it was.
		if (p < buffer.length)
		{
			if (!ivFlagRead)
				readIvFlag(buffer, p);
			if (ivField.isEnabled())
				p = ivField.parse(buffer, p);
		}
		
		return parseEnd(buffer, p);
	}
	
	// The optional field is present when the next element carries the SET tag
	private void readIvFlag(byte[] buffer, int start)
	{
		int tag = readByte(buffer, start);
		if (tag == 0x31)
			ivField.setEnabled(true);
		else
			ivField.setEnabled(false);
		ivFlagRead = true;
	}
}
