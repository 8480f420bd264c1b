/*
 * Encodes a list of ContentInfo items as one tag-48 BER value; decoding creates a fresh
 * ContentInfo for each element.
 */
package QualaRex;

class ContentInfoSequence extends AbstractSequence
{
	public ContentInfoSequence()
	{
		tag = 48;
	}

	@Override
	public void encode(BerCodec output) throws CodedException2
	{
		BerCodec buffer = new BerCodec();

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

		buffer.wrap(tag);
		// Items are buffered first, so a mistyped item throws before output gets any bytes.
		output.write(buffer.toByteArray());
	}

	@Override
	protected BerDecoder2 createItem()
	{
		return new ContentInfo();
	}
}
