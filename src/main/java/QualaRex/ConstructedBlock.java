/*
 * Wraps one inner BER element in an outer tag, 0xA0 unless another is given, for encoding and
 * parsing. Parsing can resume: the inner parser is kept between calls, and while it is not done
 * the call returns the offset reached so the caller can retry with more data. Only once the inner
 * element is complete is the end handled by parseEnd. parseWith, decodeContent and parseInto let
 * the caller choose the inner parser.
 */
package QualaRex;

class ConstructedBlock extends BerDecoder2
{
	BerDecoder2 inner = null;

	public ConstructedBlock()
	{
		expectedTag = 0xA0;
	}

    public ConstructedBlock(int tag)
    {
        expectedTag = tag;
    }

	@Override
	public void encode(BerCodec codec) throws CodedException2
	{
		BerCodec content = new BerCodec();
		inner.encode(content);
		content.setTag(expectedTag);
		content.setWriteDefiniteLength(definiteLength);
		codec.writeBuffer(content.encodeResult());
	}

	@Override
	public int parse(byte[] data, int offset) throws CodedException2
	{
		if (done) return offset;
		offset = super.parse(data, offset);
        if (inner == null)
        {
            inner = new BerDecoder2();
        }
		offset = inner.parse(data, offset);
		if (!inner.done) return offset;
		
		return parseEnd(data, offset);
	}

	public int parseWith(byte[] data, int offset, BerDecoder2 p) throws CodedException2
	{
		offset = super.parse(data, offset);
		// p is used only on the first call; on later resumed calls the inner parser already set is
		// kept and p is ignored.
		if (inner == null) inner = p;
		offset = inner.parse(data, offset);
		if (!inner.done) return offset;
		
		return parseEnd(data, offset);
	}

	@Override
	protected int parseContent(byte[] data, int offset)
	{
		return offset;		
	}

	public int decodeContent(byte[] data, int offset, BerDecoder2 p) throws CodedException2
	{
		return parseWith(data, offset, p);
	}

	public int parseInto(byte[] data, int offset, BerDecoder2 p) throws CodedException2
	{
		return parseWith(data, offset, p);
	}
}
