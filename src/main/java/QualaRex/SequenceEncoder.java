/*
 * BER SEQUENCE (tag 0x30) of two FixedIntPacket values. encode writes both into an inner codec and
 * appends the tagged bytes, and decode reads them in the same order.
 */
package QualaRex;

class SequenceEncoder extends BerDecoder2 {

	FixedIntPacket first = new FixedIntPacket();
	FixedIntPacket second = new FixedIntPacket();

	public SequenceEncoder() {
		tag = 0x30;
	}

	@Override
	public void encode(BerCodec encoder) throws EncodingException {
		BerCodec inner = new BerCodec();
		first.encode(inner);
		second.encode(inner);

		inner.setTag(tag);
		encoder.appendBytes(inner.encodeResult());
	}

	@Override
	protected int decodeContent(byte[] data, int offset) {
		offset = first.decode(data, offset);
		// An incomplete element stops decoding at the offset it reached, before end-of-contents.
		if (!first.complete) return offset;
		offset = second.decode(data, offset);
		if (!second.complete) return offset;
		return this.skipEndOfContents(data, offset);
	}
}
