/*
 * Implements ChecksumEngine by passing update and digest straight through to StringCodec2.putLong
 * and getLong with the same arguments.
 */
package QualaRex;

class UnsafeMemoryAccessor extends ChecksumEngine {

	@Override
	public void update(long checksum, byte[] input, int offset, int length) {
		StringCodec2.putLong(checksum, input, offset, length);
	}

	@Override
	public long digest(byte[] b, int i, int l) {

		return StringCodec2.getLong(b, i, l);

	}

}
