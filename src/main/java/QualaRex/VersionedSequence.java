/*
 * ASN.1 element with tag 48 holding a SinkStub header followed by a ByteArrayValue trailer,
 * encoded and decoded in that order.
 */
package QualaRex;

class VersionedSequence extends AsnElement
{
	SinkStub header = new SinkStub();
	ByteArrayValue trailer = new ByteArrayValue();


	public VersionedSequence()
	{
		tag = 48;
	}

	@Override
	public void encode(BerCodec2 berCodec2) throws ErrorUtil
	{
		BerCodec2 temp = new BerCodec2();

		header.encode(temp);
		trailer.encode(temp);

		// The tag is set after both parts are written, and the length form, byte count and
		// end-marker flag are copied to the outer codec.
		temp.setExplicitTag(tag);
		berCodec2.writeRaw(temp.toEncodedBytes(),
		                   temp.isDefinite(),
		                   temp.getByteCount(),
		                   temp.hasEndMarker());
	}

	@Override
	public void decode(BerCodec2 berCodec2) throws ErrorUtil
	{
		// Decoding works on a duplicate of the codec, checks the tag, reads both parts and skips
		// the end marker.
		BerCodec2 decoder = berCodec2.duplicate();

		verifyTag(decoder);

		header.decode(decoder);
		trailer.decode(decoder);

		decoder.skipEndMarker();
	}
}
