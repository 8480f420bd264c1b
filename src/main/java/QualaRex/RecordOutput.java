package QualaRex;

import java.security.SecureRandom;

/**
 * Growable byte buffer for protocol records (TLS records and handshakes, SSH key blobs, DER
 * sequences). Writes append at the end; reads take bytes from a read position that starts at 0.
 * Numbers are big-endian and go through the accessor createInput returns.
 */
class RecordOutput
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private byte[] buffer;
	private int size = 0;
	private int position = 0;
	private DataAccessor accessor;

	RecordOutput()
	{
		this(64);
	}

	/**
	 * An empty buffer with room for capacity bytes; it grows past it as needed.
	 */
	RecordOutput(int capacity)
	{
		buffer = new byte[Math.max(capacity, 16)];
	}

	/**
	 * A buffer holding a copy of data.
	 */
	RecordOutput(byte[] data)
	{
		this(data, 0, data.length);
	}

	RecordOutput(byte[] data, int offset, int length)
	{
		setBuffer(data, offset, length);
	}

	/**
	 * The accessor that writes and reads numbers in the buffer; subclasses may choose another.
	 */
	protected DataAccessor createInput()
	{
		return new DataAccessor()
		{
			public void write(long value, byte[] bytes, int offset, int length)
			{
				StringCodec2.writeLong(value, bytes, offset, length);
			}

			public long read(byte[] bytes, int offset, int length)
			{
				return StringCodec2.readLong(bytes, offset, length);
			}
		};
	}

	private DataAccessor accessor()
	{
		if (accessor == null)
			accessor = createInput();
		return accessor;
	}

	/**
	 * Replaces the content with a copy of length bytes of data at offset and rewinds.
	 */
	void setBuffer(byte[] data, int offset, int length)
	{
		buffer = StringCodec2.copyRange(data, offset, length);
		size = length;
		position = 0;
	}

	private void ensureCapacity(int extra)
	{
		if (size + extra > buffer.length)
		{
			byte[] grown = new byte[Math.max(buffer.length * 2, size + extra)];
			System.arraycopy(buffer, 0, grown, 0, size);
			buffer = grown;
		}
	}

	private void writeNumber(long value, int length)
	{
		ensureCapacity(length);
		accessor().write(value, buffer, size, length);
		size += length;
	}

	private long readNumber(int length)
	{
		checkAvailable(length);
		long value = accessor().read(buffer, position, length);
		position += length;
		return value;
	}

	private void checkAvailable(int length)
	{
		if (length < 0 || position + length > size)
			throw new CodedException2(1, "Record too short: " + length + " bytes wanted at " + position + " of " + size + ".");
	}

	/* writing */

	void append(byte[] data)
	{
		appendRange(data, 0, data.length);
	}

	void appendRange(byte[] data, int offset, int length)
	{
		ensureCapacity(length);
		System.arraycopy(data, offset, buffer, size, length);
		size += length;
	}

	void writeByte(int value)
	{
		writeNumber(value, 1);
	}

	void putByte(byte value)
	{
		writeNumber(value, 1);
	}

	void writeShort(int value)
	{
		writeNumber(value, 2);
	}

	void putShort(int value)
	{
		writeNumber(value, 2);
	}

	void writeInt24(int value)
	{
		writeNumber(value, 3);
	}

	void appendInt32(long value)
	{
		writeNumber(value, 4);
	}

	void appendLong(long value)
	{
		writeNumber(value, 8);
	}

	/**
	 * Appends count random bytes.
	 */
	void appendRandom(int count)
	{
		byte[] random = new byte[count];
		RANDOM.nextBytes(random);
		append(random);
	}

	/**
	 * Overwrites the three bytes at index with value.
	 */
	void setInt24At(int index, int value)
	{
		accessor().write(value, buffer, index, 3);
	}

	/**
	 * Overwrites the two bytes at index (a length written earlier as a placeholder) with value.
	 */
	void setValueAt(int index, long value)
	{
		accessor().write(value, buffer, index, 2);
	}

	/* reading at an index */

	byte byteAt(int index)
	{
		return buffer[index];
	}

	int shortAt(int index)
	{
		return (int) accessor().read(buffer, index, 2);
	}

	int int24At(int index)
	{
		return (int) accessor().read(buffer, index, 3);
	}

	/**
	 * The bytes from index to the end.
	 */
	byte[] bytesFrom(int index)
	{
		return StringCodec2.copyRange(buffer, index, size - index);
	}

	byte[] copyRange(int index, int length)
	{
		return StringCodec2.copyRange(buffer, index, length);
	}

	/* reading at the read position */

	byte readByte()
	{
		return (byte) readNumber(1);
	}

	short readShort()
	{
		return (short) readNumber(2);
	}

	int readInt24()
	{
		return (int) readNumber(3);
	}

	int readInt()
	{
		return (int) readNumber(4);
	}

	byte[] readBytes(int length)
	{
		checkAvailable(length);
		byte[] result = StringCodec2.copyRange(buffer, position, length);
		position += length;
		return result;
	}

	/**
	 * Reads a block prefixed by its length in four bytes.
	 */
	byte[] readBytes()
	{
		return readBytes(readInt());
	}

	/**
	 * Reads text (UTF-8) prefixed by its length in bytes, in four bytes.
	 */
	String readString()
	{
		return StringCodec2.toText(readBytes());
	}

	/**
	 * Reads the header of a DER SEQUENCE (tag 0x30 and length) and returns the content length.
	 */
	int readSequenceHeader()
	{
		return readDerHeader(0x30);
	}

	/**
	 * Reads a DER INTEGER and returns its content bytes.
	 */
	byte[] readIntegerBytes()
	{
		return readBytes(readDerHeader(0x02));
	}

	private int readDerHeader(int expectedTag)
	{
		int tag = readByte() & 0xFF;
		if (tag != expectedTag)
			throw new CodedException2(1, "Unexpected DER tag " + tag + ", expected " + expectedTag + ".");
		int length = readByte() & 0xFF;
		if ((length & 0x80) != 0)
			length = (int) readNumber(length & 0x7F);
		return length;
	}

	void rewind()
	{
		position = 0;
	}

	int position()
	{
		return position;
	}

	int size()
	{
		return size;
	}

	/**
	 * The internal array; only the first size() bytes are content.
	 */
	byte[] getBuffer()
	{
		return buffer;
	}

	byte[] toByteArray()
	{
		return StringCodec2.copyRange(buffer, 0, size);
	}
}
