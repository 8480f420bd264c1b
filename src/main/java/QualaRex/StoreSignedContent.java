package QualaRex;

/**
 * CompressedData (RFC 3274): SEQUENCE { version, compressionAlgorithm, encapContentInfo }. The
 * content of the inner ContentInfo goes to the sink.
 */
class StoreSignedContent extends BerDecoder2
{
	Asn1Integer2 version = new Asn1Integer2();
	AlgorithmIdentifier compressionAlgorithm = new AlgorithmIdentifier();
	ContentInfo content;

	public StoreSignedContent(ByteSink store)
	{
		expectedTag = 0x30;
		content = new ContentInfo(store);
	}

	@Override
	public void encode(BerCodec out) throws CodedException2
	{
		BerCodec b = new BerCodec();
		version.encode(b);
		compressionAlgorithm.encode(b);
		content.encode(b);
		b.setTag(expectedTag);
		out.write(b.toByteArray());
	}

	@Override
	protected int parseContent(byte[] bytes, int start)
	{
		int p = version.parse(bytes, start);
		if (!version.done)
			return p;
		p = compressionAlgorithm.parse(bytes, p);
		if (!compressionAlgorithm.done)
			return p;
		p = content.parse(bytes, p);
		if (!content.done)
			return p;
		return parseEnd(bytes, p);
	}
}
