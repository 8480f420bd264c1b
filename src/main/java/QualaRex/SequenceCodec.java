/*
 * ASN.1 BER sequence with tag 48 (universal SEQUENCE, constructed) made of three child elements.
 * Encoding writes the three children in order into a separate collector, applies the tag and
 * appends the result to the output. Decoding reads the children in the same order and stops at the
 * first one not yet complete, returning the offset reached. Only after all three are complete does
 * it consume the end-of-contents through skipEndOfContents.
 */
package QualaRex;

class SequenceCodec extends BerDecoder2 {
	DerSequence first;
	BerDecoder2 second;
	BerDecoder2 third;

	public SequenceCodec() {
		this.first = new DerSequence();
		this.second = new BerDecoder2();
		this.third = new BerDecoder2();
		super.tag = 48;
	}

	@Override
	public void encode(final BerCodec output) throws EncodingException {
		final BerCodec collector = new BerCodec();
		this.first.encode(collector);
		this.second.encode(collector);
		this.third.encode(collector);
		collector.setTag(super.tag);
		output.appendBytes(collector.encodeResult());
	}

	@Override
	protected int decodeContent(final byte[] data, int offset) {
		offset = this.first.decodeFrom(data, offset);
		if (!this.first.complete) {
			return offset;
		}
		offset = this.second.decodeFrom(data, offset);
		if (!this.second.complete) {
			return offset;
		}
		offset = this.third.decodeFrom(data, offset);
		if (!this.third.complete) {
			return offset;
		}
		return this.skipEndOfContents(data, offset);
	}
}
