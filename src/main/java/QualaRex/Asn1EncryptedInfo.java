/*
 * Encodes and parses a SEQUENCE of four children in fixed order: an integer, a tagged recipient
 * sequence, a data element and a context element. Encoding concatenates them into a scratch codec
 * and wraps it with tag 48. Parsing reads them in the same order and stops at the first child
 * whose done flag stays false.
 */
package QualaRex;

//-----------------------------------------------------------------------------
// Class Asn1EncryptedInfo
//-----------------------------------------------------------------------------
class Asn1EncryptedInfo extends BerDecoder2
{
	Asn1Integer2 version = new Asn1Integer2();
	TaggedSequence3 recipients = new TaggedSequence3();
	CodecStub encryptedData = new CodecStub();
	DefaultContext2 attributes = new DefaultContext2();
	
	public Asn1EncryptedInfo()
	{
		super();
		expectedTag = 48;
	}
	
	@Override
	public void encode(BerCodec der) throws CodedException2
	{
		BerCodec inner = new BerCodec();
		version.encode(inner);
		recipients.encode(inner);
		encryptedData.encode(inner);
		attributes.encode(inner);
		inner.wrap(expectedTag);
		der.append(inner.toByteArray());
	}
	
	@Override
	protected int parseContent(byte[] buffer, int start)
	{
		int p = version.parse(buffer, start);
		if (!version.done)
			return p;
		p = recipients.parse(buffer, p);
		if (!recipients.done)
			return p;
		p = encryptedData.parse(buffer, p);
		if (!encryptedData.done)
			return p;
		p = attributes.parse(buffer, p);
		if (!attributes.done)
			return p;
		return parseEnd(buffer, p);
	}
}
