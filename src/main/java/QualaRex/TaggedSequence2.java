/*
 * ASN.1 sequence with tag 48 holding an object identifier, a set and a chunked reader. The reader
 * is tagged 128 (context-specific [0], primitive), or 160 (context-specific [0], constructed) when
 * a ByteSink is given. Encoding writes the three in order inside the sequence tag. Parsing
 * proceeds child by child, stops at the first child not done and returns the offset reached, and
 * calls parseEnd only after all three are done.
 */
package QualaRex;

class TaggedSequence2 extends BerDecoder2 {
	ObjectIdentifier first;
	DefaultSet second;
	ChunkedReader third;

	public TaggedSequence2() {
		this.first = new ObjectIdentifier();
		this.second = new DefaultSet();
		super.expectedTag = 48;
		(this.third = new ChunkedReader()).setTag(128);
	}

	public TaggedSequence2(final ByteSink streamHandler) {
		this.first = new ObjectIdentifier();
		this.second = new DefaultSet();
		super.expectedTag = 48;
		(this.third = new ChunkedReader(streamHandler)).setTag(160);
	}

	@Override
	public void encode(final BerCodec output) throws AsnException {
		final BerCodec inner = new BerCodec();
		this.first.encode(inner);
		this.second.encode(inner);
		this.third.encode(inner);
		inner.setTag(super.expectedTag);
		output.appendBytes(inner.encodeResult());
	}

	@Override
	protected int parseContent(final byte[] data, int offset) {
		offset = this.first.decodeFrom(data, offset);
		if (!this.first.done) {
			return offset;
		}
		offset = this.second.decodeFrom(data, offset);
		if (!this.second.done) {
			return offset;
		}
		offset = this.third.decodeFrom(data, offset);
		if (!this.third.done) {
			return offset;
		}
		return this.parseEnd(data, offset);
	}
}
