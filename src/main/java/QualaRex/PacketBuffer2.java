/*
 * Growable byte buffer with one cursor shared by writing and reading. Writes place bytes at
 * position, grow the array as needed and raise length to the furthest byte written; reads consume
 * bytes from position up to length. Multi-byte numbers go through the DataAccessor that
 * createWriter returns, so a subclass can change how they are laid out. Strings are
 * null-terminated and blocks carry a four-byte length prefix. The constructors that take bytes
 * leave position at 0, ready for reading.
 */
package QualaRex;

public class PacketBuffer2
{
	protected byte[] buffer = ConfigurableBase.EMPTY_BYTES;
	/**
	 * Number of valid bytes. Reads never go past it, and it can be smaller than buffer.length.
	 */
	protected int length = 0;
	protected DataAccessor byteOrderWriter = null;
	protected int position = 0;

	PacketBuffer2()
	{
		byteOrderWriter = createWriter();
	}

	PacketBuffer2(byte[] bytes, int offset, int totalBytesRead)
	{
		this();
		setBufferRange(bytes, offset, totalBytesRead);
	}

	PacketBuffer2(byte[] bytes)
	{
		this(bytes, 0, bytes.length);
	}

	// derived classes define which implementation gets used, allowing us to use one base class
	protected DataAccessor createWriter()
	{
		return new MemoryAccessor();
	}

	public void setBuffer(byte[] bytes)
	{
		buffer = bytes;
		length = bytes.length;
	}

	// set only the specified range
	public void setBufferRange(byte[] bytes, int offset, int totalBytesRead)
	{
		// setBuffer keeps the caller's array itself when the range covers all of it; any other
		// range goes through BinaryCodec.copyRange.
		if (offset == 0 && totalBytesRead == bytes.length)
			setBuffer(bytes);
		else
			setBuffer(BinaryCodec.copyRange(bytes, offset, totalBytesRead));
	}

	public byte getByteAt(int offset)
	{
		return buffer[offset];
	}

	public void putShortAt(int offset, long value)
	{
		// Writes at a fixed offset without moving position or length and without growing the
		// array.
		byteOrderWriter.write(value, buffer, offset, 2);
	}

	public void putIntAt(int offset, long value)
	{
		byteOrderWriter.write(value, buffer, offset, 4);
	}

	public byte[] getBytesAt(int offset, int length)
	{
		return BinaryCodec.copyRange(buffer, offset, length);
	}

	public int getLength()
	{
		return length;
	}

	public int getPosition()
	{
		return position;
	}

	public byte[] toByteArray()
	{
		// Returns the internal array itself when it is exactly full, so changes to the result then
		// change this buffer. Otherwise it returns BinaryCodec.copyRange of the first length
		// bytes.
		if (length == buffer.length)
			return buffer;

		return BinaryCodec.copyRange(buffer, 0, length);
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	// enlarge the buffer if needed
	protected void ensureCapacity(int newBytes)
	{
		// Grows the array to exactly position plus newBytes, with no spare room. Example: a
		// 10-byte buffer at position 8 with 4 new bytes gives extraBytes 2 and a 12-byte array.
		int extraBytes = position + newBytes - buffer.length;
		if (extraBytes > 0)
		{
			byte[] newBuffer = new byte[buffer.length + extraBytes];
			System.arraycopy(buffer, 0, newBuffer, 0, position);
			buffer = newBuffer;
		}
	}

	public void writeBytes(byte[] bytes)
	{
		writeRawBytes(bytes, 0, bytes.length);
	}

	public void writeRawBytes(byte[] bytes, int offset, int totalBytesRead)
	{
		ensureCapacity(totalBytesRead);
		System.arraycopy(bytes, offset, buffer, position, totalBytesRead);
		position += totalBytesRead;
		// length only grows when the write extends past the current end of valid data.
		length = Math.max(length, position);
	}

	public void writeString(String value)
	{
		byte[] bytes = StringCodec2.getStringBytes(value);

		// see if the string contains a null byte
		int length = 0;
		// length ends as the index of the first zero byte, or bytes.length if there is none.
		// Example: four bytes with a zero at index 2 writes 3 bytes, and two non-zero bytes writes
		// both plus a terminator.
		while (length < bytes.length && bytes[length] != 0)
			length++;

		// the string is written only up to and including the first null byte
		writeRawBytes(bytes, 0, length < bytes.length ? length + 1 : length);

		// write the null terminator if not already there
		if (length == bytes.length)
			writeUnsignedByte(0);
	}

	public void writeBoolean(boolean value)
	{
		writeByte((byte) (value ? 1 : 0));
	}

	public void writeUnsignedByte(int value)
	{
		writeByte((byte) value);
	}

	public void writeShort(int value)
	{
		writeNumber(value, 2);
	}

	public void writeInt(int value)
	{
		writeNumber(value, 4);
	}

	public void writeLong(long value)
	{
		writeNumber(value, 8);
	}

	/**
	 * The parameter length is the byte count; this.length is the buffer's valid-data length.
	 */
	private void writeNumber(long value, int length)
	{
		ensureCapacity(length);
		byteOrderWriter.write(value, buffer, position, length);
		position += length;
		this.length = Math.max(this.length, position);
	}

	public void writeByte(byte value)
	{
		ensureCapacity(1);
		buffer[position++] = value;
		length = Math.max(length, position);
	}

	public void writeBlock(byte[] bytes)
	{
		writeLengthPrefixed(bytes, 0, bytes.length);
	}

	// length followed by bytes
	public void writeLengthPrefixed(byte[] bytes, int offset, int totalBytesRead)
	{
		// Reserves room for the four-byte count and the data at once, so writeInt and
		// writeRawBytes each find enough space.
		ensureCapacity(totalBytesRead + 4);
		writeInt(totalBytesRead);
		writeRawBytes(bytes, offset, totalBytesRead);
	}

	// throw an exception if there are insufficient bytes to read
	protected void checkAvailable(int length)
	{
		// Throws before any read that would pass length, leaving position unchanged.
		if (position + length > this.length)
			throw new EncodingException(0, "Packet too short.");
	}

	public int readInto(byte[] buffer, int destinationOffset, int maxLength)
	{
		// Copies only what remains between position and length, so it returns fewer than maxLength
		// near the end.
		maxLength = Math.min(length - position, maxLength);
		System.arraycopy(this.buffer, position, buffer, destinationOffset, maxLength);
		position += maxLength;
		return maxLength;
	}

	public byte[] readByteArray(int length)
	{
		checkAvailable(length);

		byte[] result = new byte[length];
		readInto(result, 0, length);
		return result;
	}

	public String readString()
	{
		int end = 0;

		// null-terminated
		for (end = position; end < length && buffer[end] != 0; end++)
		{
		}

		// The scan stops at length, so a string without a terminator ends there.
		if (end >= length)
			throw new EncodingException(0, "Could not find null terminator for string.");

		String result = StringCodec2.decodeString(buffer, position, end - position);
		// Skips past the terminator so the next read starts after it.
		position = end + 1;
		return result;
	}

	public boolean readBoolean()
	{
		return readByte() != 0;
	}

	public byte readByte()
	{
		checkAvailable(1);
		return buffer[position++];
	}

	public long readNumber(int byteCount)
	{
		checkAvailable(byteCount);
		// The bytes are combined by the DataAccessor, so their order follows createWriter.
		long raw = byteOrderWriter.read(buffer, position, byteCount);
		position += byteCount;
		return raw;
	}

	public short readShort()
	{
		// The casts keep only the low 16 or 32 bits of the value read.
		return (short) readNumber(2);
	}

	public int readInt()
	{
		return (int) readNumber(4);
	}

	public String readLengthPrefixedString()
	{
		return StringCodec2.decodeString(readBlock());
	}

	public byte[] readBlock()
	{
		return readByteArray(readInt());
	}

	public byte[] readBitBytes()
	{
		// The four-byte count is rounded up to whole eighths: 9 gives (9 + 7) / 8 = 2 bytes read,
		// and 16 also gives 2.
		return readByteArray((readInt() + 7) / 8);
	}
}
