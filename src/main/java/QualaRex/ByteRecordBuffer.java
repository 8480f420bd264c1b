package QualaRex;

class ByteRecordBuffer extends PacketBuffer
{

	/**
	 * Reserves a 16-byte header of four zero ints before any payload.
	 */
	public ByteRecordBuffer()
	{
		putInt(0);
		putInt(0);
		putInt(0);
		putInt(0);
	}

	/**
	 * Skips the four header ints so reading starts at the payload.
	 */
	public ByteRecordBuffer(byte data[])
	{
		super(data);
		readInt();
		readInt();
		readInt();
		readInt();
	}

	// Excludes the 16-byte header of four ints.
	@Override
	public int getLength()
	{
		return length - 16;
	}

	public boolean hasRemaining()
	{
		return position < length;
	}

	@Override
	public void putLengthPrefixed(byte data[])
	{
		// Only the low byte of the length is written, so arrays over 255 bytes get a truncated
		// prefix that no longer matches the data.
		putByte(data.length & 0xff);
		putBytesRange(data, 0, data.length);
	}

	@Override
	public byte[] readLengthPrefixedBytes()
	{
		return readByteArray(readByte() & 0xff);
	}

	public void writeTagged(int tag, byte data[])
	{
		// Tag and length are written as shorts, before the raw bytes.
		putShort(tag);
		putShort(data.length);
		putBytesRange(data, 0, data.length);
	}

	public void skipBytes(int count)
	{
		// Checks that count bytes remain before moving the position.
		checkAvailable(count);
		position += count;
	}
}
