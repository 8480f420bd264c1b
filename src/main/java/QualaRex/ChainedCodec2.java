/*
 * Encodes and decodes a BER SEQUENCE (tag 0x30) of three child codecs in a fixed order. Encoding
 * writes all three children into a scratch codec, wraps the result under the tag and copies it to
 * the caller. Decoding runs the children in the same order and returns early at the first one not
 * marked decoded.
 */
package QualaRex;

class ChainedCodec2 extends BerDecoder2 {
	Asn1Integer2 codec1 = new Asn1Integer2();
	BerDecoder2 codec2 = new BerDecoder2();
	PkcsContentParser codec3 = new PkcsContentParser();

	public ChainedCodec2() {
		tag = 0x30;
	}

	public ChainedCodec2(DataSink sink) {
		tag = 0x30;
		this.codec3 = new PkcsContentParser(sink);
	}

	@Override
	public void encode(BerCodec dw) throws CodedException {
		BerCodec inner = new BerCodec();
		codec1.encode(inner);
		codec2.encode(inner);
		codec3.encode(inner);

		inner.wrap(tag);
		dw.write(inner.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] src, int pos) {
		pos = codec1.decode(src, pos);
		if (!codec1.decoded) {
			return pos;
		}
		pos = codec2.decode(src, pos);
		if (!codec2.decoded) {
			return pos;
		}
		pos = codec3.decode(src, pos);
		if (!codec3.decoded) {
			return pos;
		}
		return decodeTrailer(src, pos);
	}
}
