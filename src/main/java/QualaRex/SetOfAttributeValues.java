package QualaRex;

/**
 * Represents a set of attribute values.
 */
class SetOfAttributeValues extends SequenceType
{
	public SetOfAttributeValues()
	{
		tag = 49;
	}
	
	@Override
	public void encode(Asn1Reader asnData) throws CodedException
	{
		// Items are encoded into a separate buffer first so the whole set can be tagged once and
		// then appended as one unit.
		Asn1Reader buffer = new Asn1Reader();
		
		for (int i = 0; i < items.size(); i++)
		{
			// Every item must be an Asn1Element; the first item that is not aborts encoding with
			// code 222, and nothing is appended.
			if (!(items.get(i) instanceof Asn1Element))
				throw new CodedException(222, "Type validation error in SetOfAttributeValues.");
			
			((Asn1Element) items.get(i)).encode(buffer);
		}
		
		buffer.setTag(tag);
		asnData.append(buffer.toByteArray());
	}

	@Override
	protected Asn1Element newItem ()
	{
		return new Asn1Element();
	}

}
