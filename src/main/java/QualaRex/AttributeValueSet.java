/*
 * Builds and reads a BER set of elements under tag 49. add collects elements in a Vector, and
 * encode writes each one into a scratch codec, then wraps that codec with the tag and copies it
 * raw into the caller's buffer. decode reads a copy of the buffer until it runs out of data.
 */
package QualaRex;

import java.util.Vector;

/**
 * Encodes a set of attribute values under tag 49, holding each element as an AsnElement.
 */
class AttributeValueSet extends AsnElement
{
	Vector attributes = new Vector();

	public AttributeValueSet()
	{
		tag = 49;
	}

	public void add(AsnElement value)
	{
		attributes.add(value);
	}

	@Override
	public void encode(BerCodec2 buffer) throws ExceptionText
	{
		BerCodec2 buf = new BerCodec2();
	 
		for (int i = 0; i < attributes.size(); i++)
		{
			if (!(attributes.get(i) instanceof AsnElement))
				throw new ExceptionText(222, "Type validation error in SetOfAttributeValues.");

			AsnElement val = (AsnElement)attributes.get(i);
			val.encode(buf);
		}

		buf.setExplicitTag(tag);
	 
		buffer.writeRaw(buf.toEncodedBytes(), buf.isDefinite(), buf.getByteCount(), buf.hasEndMarker());
	}

	@Override
	public void decode(BerCodec2 buffer) throws ExceptionText
	{
		BerCodec2 buf = buffer.duplicate();
		verifyTag(buf);
	 
		// Decoding replaces any elements added earlier rather than appending to them.
		attributes = new Vector();
	 
		while (true)
		{
			if (buf.isEof())
				break;
		
			AsnElement val = new AsnElement();
		 
			// Any tag is accepted, and each element then keeps the identifier it was read with.
			val.setValidateTag(false);
			val.decode(buf);
			val.setTag(buf.getIdentifier());
		
			attributes.add(val);
		}

		buf.skipEndMarker();
	}
}
