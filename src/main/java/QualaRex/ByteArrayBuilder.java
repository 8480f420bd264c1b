package QualaRex;

/**
 * Growable byte buffer with the stream-style and text members its callers use on top of
 * ByteBuilder. Text is encoded and decoded in the charset given to setEncoding or setCharset, or
 * in UTF-8 when none is set.
 */
class ByteArrayBuilder extends ByteBuilder
{
	private String encoding;

	ByteArrayBuilder()
	{
		super();
	}

	ByteArrayBuilder(byte[] value)
	{
		super(value);
	}

	/**
	 * Starts with room for capacity bytes; the buffer still grows past it.
	 */
	ByteArrayBuilder(int capacity)
	{
		super(capacity);
	}

	@Override
	ByteArrayBuilder setCharset(String charset)
	{
		this.encoding = charset;
		super.setCharset(charset);
		return this;
	}

	ByteArrayBuilder setEncoding(String charset)
	{
		return setCharset(charset);
	}

	/* appending */

	ByteArrayBuilder append(byte[] data)
	{
		appendBytes(data);
		return this;
	}

	ByteArrayBuilder append(byte[] data, int offset, int count)
	{
		appendBytes(StringCodec2.copyRange(data, offset, count));
		return this;
	}

	ByteArrayBuilder append(byte data)
	{
		appendByte(data);
		return this;
	}

	/**
	 * Appends the low eight bits of value as one byte.
	 */
	ByteArrayBuilder append(int value)
	{
		return append((byte) value);
	}

	ByteArrayBuilder append(String text)
	{
		appendBytes(StringCodec2.encode(text, encoding));
		return this;
	}

	ByteArrayBuilder appendText(String text)
	{
		return append(text);
	}

	ByteArrayBuilder appendChar(char c)
	{
		return append(String.valueOf(c));
	}

	ByteArrayBuilder add(byte[] data)
	{
		return append(data);
	}

	void write(byte[] data)
	{
		append(data);
	}

	void write(byte[] data, int offset, int count)
	{
		append(data, offset, count);
	}

	void writeByte(byte data)
	{
		append(data);
	}

	void writeBytes(byte[] data)
	{
		append(data);
	}

	/* replacing and removing */

	ByteArrayBuilder set(byte[] data)
	{
		setBytes(data);
		return this;
	}

	ByteArrayBuilder set(byte[] data, int count)
	{
		setBytes(data, count);
		return this;
	}

	ByteArrayBuilder setText(String text)
	{
		setBytes(StringCodec2.encode(text, encoding));
		return this;
	}

	/**
	 * Removes the bytes from start up to, not including, end.
	 */
	ByteArrayBuilder removeRange(int start, int end)
	{
		deleteRange(start, end);
		return this;
	}

	ByteArrayBuilder delete(int start, int end)
	{
		return removeRange(start, end);
	}

	void clear()
	{
		reset();
	}

	/**
	 * Nothing to release; present so the builder can stand where a stream is closed.
	 */
	void close()
	{
	}

	/* reading */

	int size()
	{
		return length();
	}

	byte[] toByteArray()
	{
		return toArray();
	}

	byte[] toBytes()
	{
		return toArray();
	}

	byte[] getBytes()
	{
		return toArray();
	}

	/**
	 * Returns the bytes from start up to, not including, end.
	 */
	byte[] getBytes(int start, int end)
	{
		return subArray(start, end);
	}

	byte[] getRange(int start, int end)
	{
		return subArray(start, end);
	}

	byte[] copyRange(int start, int end)
	{
		return subArray(start, end);
	}

	String getText()
	{
		return StringCodec2.decode(toArray(), encoding);
	}

	String getString()
	{
		return getText();
	}

	/**
	 * The content as text with leading and trailing white space removed.
	 */
	String trim()
	{
		return getText().trim();
	}

	int indexOf(byte[] search)
	{
		return indexOfFromStart(search);
	}

	int indexOf(byte[] search, int start)
	{
		return indexOfFrom(search, start);
	}

	/* static comparisons */

	static boolean bytesEqual(byte[] a, byte[] b)
	{
		return contentEquals(a, b);
	}

	static boolean matchesBytes(byte[] a, byte[] b)
	{
		return contentEquals(a, b);
	}

	/**
	 * Index of search in value between start and max, or -1.
	 */
	static int indexOf(byte[] value, byte[] search, int start, int max)
	{
		return indexOfInRange(value, search, start, max);
	}
}
