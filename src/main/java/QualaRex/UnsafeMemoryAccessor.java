package QualaRex;

class UnsafeMemoryAccessor extends ChecksumEngine {

	@Override
	public void update(long l, byte[] b, int i, int l2) {
		StringCodec2.putLong(l, b, i, l2);
	}

	@Override
	public long digest(byte[] b, int i, int l) {

		return StringCodec2.getLong(b, i, l);

	}

}
