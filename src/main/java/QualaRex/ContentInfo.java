/*
 * Parses and encodes a BER SEQUENCE (tag 0x30) holding an object identifier followed by an
 * optional [0] element. Once the identifier is parsed, the code decides whether the [0] part is
 * present and then picks the inner parser from the identifier's value. Each inner parser gets the
 * ByteSink given at construction, so nested parsers share it. Each step returns early while
 * incomplete, so parseContent can be called again as more data arrives.
 */
package QualaRex;

class ContentInfo extends BerDecoder2
{
	ObjectIdentifier oid = new ObjectIdentifier();
	ConstructedBlock content2 = new ConstructedBlock(0xA0);

    private ByteSink store;

	public ContentInfo()
	{
		expectedTag = 0x30;
	}
    
    public ContentInfo(ByteSink store)
    {
        this.store = store;
        expectedTag = 0x30;
    }

	@Override
	public void encode(BerCodec codec) throws CodedException2
	{
		BerCodec content = new BerCodec();
		oid.encode(content);
		// Omitted when parsing found no [0] part.
		if (content2.isEnabled()) content2.encode(content);
		content.setTag(expectedTag);
		codec.writeBuffer(content.encodeResult());
	}

	@Override
	protected int parseContent(byte[] data, int offset)
	{
		offset = oid.parse(data, offset);
		if (!oid.done) return offset;

		// This is the number of bytes the identifier used, header included; with contentLength 11
		// and an identifier of 2 + 9 bytes, eoc is 11 and no [0] part follows.
		int eoc = oid.headerLength + oid.contentLength;

		if (indefinite)
		{
			// wait until both end-of-contents bytes are available
			if (offset + 1 >= data.length) return offset;
			if (readUnsigned(data, offset) == 0 && readUnsigned(data, offset + 1) == 0)
				content2.setEnabled(false);
		}
		else
		{
			if (eoc >= contentLength)
			{
				content2.setEnabled(false);
			}
		}
				
		if (content2.isEnabled())
		{
			if (oid.value.equals("1.2.840.113549.1.7.3"))			    // EnvelopedData
			{
				offset = content2.parseWith(data, offset, new MessageCodec3(store));
			}
			else if (oid.value.equals("1.2.840.113549.1.7.2"))	        // SignedData
			{
				offset = content2.parseWith(data, offset, new ExtendedPacket(store));
			}
            else if (oid.value.equals("1.2.840.113549.1.7.1"))     // Data
            {
                offset = content2.parseWith(data, offset, new ChunkedReader(store));
            }
			else if (oid.value.equals("1.2.840.113549.1.9.16.1.9"))	    // CompressedData
			{
				offset = content2.parseWith(data, offset, new StoreSignedContent(store));
			}
			else if (oid.value.equals("1.2.840.113549.1.7.6"))			// EncryptedData
			{
				offset = content2.parseWith(data, offset, new ChainedFilter());
			}
			else
			{
                throw new CodedException2(224, "Unrecognized Content-Type object identifier " + oid.value);
			}
		}

		if (content2.isEnabled() && !content2.done) return offset;

		return parseEnd(data, offset);
	}
}
