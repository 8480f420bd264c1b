/*
 * ASN.1 SET (tag 49) whose elements must all be TaggedSequence objects, encoded in list order and
 * built as TaggedSequence when decoding.
 */
package QualaRex;

class SignerInfosSequence extends AbstractSequence
{
	public SignerInfosSequence()
	{
		expectedTag = 49;
	}

	@Override
	public void encode(BerCodec berOutput) throws CodedException2
	{
		BerCodec temp = new BerCodec();

		for(int i=0; i<elements.size(); i++)
		{
			// Any other element type aborts encoding with error 222.
			if(elements.get(i) instanceof TaggedSequence)
				((TaggedSequence)elements.get(i)).encode(temp);
			else
				throw new CodedException2(222, "Type validation error in SignerInfos.");
		}

		// The tag is applied after the content, once the content is complete in the temporary
		// codec.
		temp.writeTag(expectedTag);
		berOutput.writeBytes(temp.toBytes());
	}

	@Override
	protected BerDecoder2 createElement()
	{
		return new TaggedSequence();
	}
}
