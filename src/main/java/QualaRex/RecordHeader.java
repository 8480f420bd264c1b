package QualaRex;

class RecordHeader {
	public byte major;
	public byte flags;
	public int count;
	public long size;
	public long offset;
	public long position;
	public byte[] first;
	public byte[] second;
	
	/**
	 * Has padding
	 * @return has padding
	 */
	public boolean hasPadding() {
		if ((flags & 8L) > 0) {
			return (size - 16L) > 0;
		}
		return false;
	}
}
