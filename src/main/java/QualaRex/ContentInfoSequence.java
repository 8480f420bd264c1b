package QualaRex;

class ContentInfoSequence extends AbstractSequence
{
	public ContentInfoSequence()
	{
		tag = 48;
	}

	@Override
	public void encode(DerBuffer output) throws CodedException2
	{
		DerBuffer buffer = new DerBuffer();

		// Every item must be a ContentInfo; the first mismatch aborts encoding with nothing
		// written.
		for (int i = 0; i < items.size(); i++)
		{
			if (!(items.get(i) instanceof ContentInfo))
			{
				throw new CodedException2(222,
					"Type validation error in ContentInfos.");
			}

			ContentInfo info = (ContentInfo) items.get(i);

			info.encode(buffer);
		}

		// The items are encoded into a scratch buffer first so the wrapper can carry their total
		// length.
		buffer.wrap(tag);
		output.write(buffer.toByteArray());
	}

	@Override
	protected AbstractBerElement createItem()
	{
		return new ContentInfo();
	}
}
