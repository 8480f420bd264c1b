package QualaRex;

/**
 * Represents a set of attribute values.
 */
class SetOfAttributeValues extends AbstractSequence
{
	public SetOfAttributeValues()
	{
		tag = 49;
	}
	
	@Override
	public void encode(BerCodec asnData) throws CodedException
	{
		// Items are encoded into a separate buffer first so the whole set can be tagged once and
		// then appended as one unit.
		BerCodec buffer = new BerCodec();
		
		for (int i = 0; i < items.size(); i++)
		{
			// Every item must be an BerDecoder2; the first item that is not aborts encoding with
			// code 222, and nothing is appended.
			if (!(items.get(i) instanceof BerDecoder2))
				throw new CodedException(222, "Type validation error in SetOfAttributeValues.");
			
			((BerDecoder2) items.get(i)).encode(buffer);
		}
		
		buffer.setTag(tag);
		asnData.append(buffer.toByteArray());
	}

	@Override
	protected BerDecoder2 newItem ()
	{
		return new BerDecoder2();
	}

}
