/*
 * Encodes and decodes a BER element tagged 0x30 (constructed SEQUENCE) made of a header, body and
 * trailer, in that same order on both paths.
 */
package QualaRex;

class ComponentCodec extends AsnElement {
	RemotingSettings headerPart = new RemotingSettings();
	ChainedCodec bodyPart = new ChainedCodec();
	ByteArrayPacket trailerPart = new ByteArrayPacket();

	public ComponentCodec() {
		tag = 0x30;
	}

	@Override
	public void encode(BerCodec2 codec) throws ErrorUtil {
		BerCodec2 buffer = new BerCodec2();

		headerPart.encode(buffer);
		bodyPart.encode(buffer);
		trailerPart.encode(buffer);

		// The parts go to a scratch buffer first so the outer tag and length can wrap their
		// finished bytes.
		buffer.setExplicitTag(tag);
		codec.writeRaw(buffer.toEncodedBytes(), buffer.isDefinite(), buffer.getByteCount(), buffer.hasEndMarker());
	}

	@Override
	public void decode(BerCodec2 codec) throws ErrorUtil {
		BerCodec2 buffer = codec.duplicate();

		verifyTag(buffer);
		headerPart.decode(buffer);
		bodyPart.decode(buffer);
		trailerPart.decode(buffer);

		buffer.skipEndMarker();
	}
}
