/*
 * A PacketBuffer3 that can start over a whole byte array or over one range of it, and that
 * supplies a LongCodecImpl as its codec.
 */
package QualaRex;

class ByteArrayCoder extends PacketBuffer3 {
	
	ByteArrayCoder() {
		super();
	}

	ByteArrayCoder(byte[] bytes, int start, int count) {
		this();
		setBufferRange(bytes, start, count);
	}
	
	ByteArrayCoder(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	@Override
	protected ChecksumEngine createCodec() {
		return new LongCodecImpl();
	}
}
