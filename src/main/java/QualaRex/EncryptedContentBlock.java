/*
 * Encodes and parses a tag-48 BER value made of a header, a raw payload and an optional trailer,
 * in that order. Parsing can resume across calls: when a part is unfinished, the cursor is
 * returned for a later call, and headerRead keeps the trailer decision once it is made.
 */
package QualaRex;

class EncryptedContentBlock extends BerDecoder2
{
	Customizer header = new Customizer();
	RawBytesElement payload = new RawBytesElement();
	BerDecoder2 trailer = new BerDecoder2();

	private boolean headerRead = false;

	public EncryptedContentBlock()
	{
		tag = 48;
	}

	@Override
	public void encode(BerCodec buffer) throws CodedException2
	{
		BerCodec output = new BerCodec();

		header.encode(output);
		payload.encode(output);
		if (trailer.isPresent())
		{
			trailer.encode(output);
		}

		output.wrap(tag);
		buffer.write(output.toByteArray());
	}

	@Override
	protected int parseContent(byte[] data, int cursor)
	{
		cursor = header.parse(data, cursor);
		if (!header.parsed)
		{
			return cursor;
		}

		cursor = payload.parse(data, cursor);
		if (!payload.parsed)
		{
			return cursor;
		}

		// A definite-length block whose content is used up has no trailer; when the data runs out,
		// the decision waits for more bytes.
		if (!headerRead)
		{
			// At the end of this block's content the trailer is absent.
			if (!indefinite && cursor >= contentStart + contentLength)
			{
				trailer.setPresent(false);
				headerRead = true;
			}
			else if (cursor >= data.length)
			{
				return cursor;
			}
			else
			{
				readHeaderFlag(data, cursor);
			}
		}

		if (trailer.isPresent())
		{
			cursor = trailer.parse(data, cursor);
			if (!trailer.complete)
			{
				return cursor;
			}
		}

		return parseEnd(data, cursor);
	}

	// The trailer is present when the next byte is 2.
	private void readHeaderFlag(byte[] data, int cursor)
	{
		// The byte is only inspected, not consumed, because the cursor is not advanced, so
		// trailer.parse still reads it.
		int flagByte = readUnsigned(data, cursor);
		trailer.setPresent(flagByte == 2);
		headerRead = true;
	}
}
