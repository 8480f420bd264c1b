package QualaRex;

class SignerInfosSequence extends AbstractSequence
{
	public SignerInfosSequence()
	{
		expectedTag = 49;
	}

	@Override
	public void encode(AsnOutput berOutput) throws CodedException2
	{
		AsnOutput temp = new AsnOutput();

		for(int i=0; i<elements.size(); i++)
		{
			if(elements.get(i) instanceof TaggedSequence)
				((TaggedSequence)elements.get(i)).encode(temp);
			else
				throw new CodedException2(222, "Type validation error in SignerInfos.");
		}

		temp.writeTag(expectedTag);
		berOutput.writeBytes(temp.toBytes());
	}

	@Override
	protected AbstractBerElement createElement()
	{
		return new TaggedSequence();
	}
}
