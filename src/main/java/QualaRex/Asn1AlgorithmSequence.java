/*
 * Builds and reads a SEQUENCE (tag 48) made of an algorithm value followed by an integer. encode
 * writes both children into a scratch codec, wraps that with the tag and appends the bytes to the
 * caller's codec. parseContent reads the children in the same order and returns the position
 * reached as soon as one is incomplete.
 */
package QualaRex;

//-----------------------------------------------------------------------------
// Class Asn1AlgorithmSequence
//-----------------------------------------------------------------------------
class Asn1AlgorithmSequence extends BerDecoder2
{
	FixedValueEncoder algorithm = new FixedValueEncoder();
	Asn1Integer2 versionField = new Asn1Integer2();
	
	public Asn1AlgorithmSequence()
	{
		super();
		tag = 48;
	}
	
	@Override
	public void encode(BerCodec der) throws CodedException
	{
		BerCodec inner = new BerCodec();
		algorithm.encode(inner);
		versionField.encode(inner);
		inner.wrap(tag);
		der.append(inner.toByteArray());
	}
	
	@Override
	protected int parseContent(byte[] buffer, int start)
	{
		int p = algorithm.parse(buffer, start);
		if (!algorithm.complete)
			return p;
		p = versionField.parse(buffer, p);
		if (!versionField.complete)
			return p;
		return parseEnd(buffer, p);
	}
}
