/*
 * Sets the element tag to 4 and encodes its content as raw bytes under that tag.
 */
package QualaRex;

class ByteFieldEncoder extends BerDecoder2 {
	public ByteFieldEncoder() {
		tag = 4;
	}

	@Override
	public void encode(BerCodec probe) throws EncodingException {
		probe.writeRawBytes(content, tag);
	}
}
