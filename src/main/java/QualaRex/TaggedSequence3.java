/*
 * BER SEQUENCE (tag 48) made of a header followed by a body. Encoding writes both into a temporary
 * codec and wraps them with the tag; parsing reads them in the same order and finishes with
 * parseEnd.
 */
package QualaRex;

class TaggedSequence3 extends BerDecoder2
{
	BerDecoder2 headerCodec = new BerDecoder2();
	SupportBase bodyCodec = new SupportBase();


	public TaggedSequence3()
	{
		expectedTag = 48;
	}

	@Override
	public void encode(BerCodec berOutput) throws CodedException2
	{
		BerCodec temp = new BerCodec();

		headerCodec.encode(temp);
		bodyCodec.encode(temp);

		temp.writeTag(expectedTag);
		berOutput.writeBytes(temp.toBytes());
	}

	@Override
	protected int parseContent(byte[] buf, int pos)
	{
		// On a failed part the position is returned at once and that part's parseOk stays false,
		// so the body is never read after a bad header.
		pos = headerCodec.parse(buf, pos);
		if(!headerCodec.parseOk)
			return pos;

		pos = bodyCodec.parse(buf, pos);
		if(!bodyCodec.parseOk)
			return pos;

		return parseEnd(buf, pos);
	}
}
