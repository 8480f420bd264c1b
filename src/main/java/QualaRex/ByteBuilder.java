/*
 * Growable byte buffer whose valid content is the first length bytes of an internal array that may
 * be larger. Content is set, appended, searched, replaced and deleted in place, and ensureCapacity
 * enlarges the array by about a quarter beyond what is needed. Static helpers search and compare
 * plain byte arrays with the same matching loops the instance searches use. The charset field,
 * once set, is used to encode strings coming in and decode them going out.
 */
package QualaRex;

class ByteBuilder
{
	private byte[] buffer;
	private int marker;
	private int length;
	private String charset;
	/**
	 * -1 means no fixed size; the int constructor sets it, and reset then restores an array of
	 * exactly that size after growth.
	 */
	private int limit = -1;
	
	ByteBuilder()
	{
		buffer = new byte[256];
	}

	ByteBuilder(String value)
	{
		this(StringCodec2.stringToBytes(value));
	}

	ByteBuilder(byte[] value)
	{
		this(value, 0, value.length);
	}

	ByteBuilder(byte[] value, int start, int count)
	{
		setBytes(value, start, count);
	}

	ByteBuilder(int limit)
	{
		buffer = new byte[limit];
		this.limit = limit;
	}

	ByteBuilder setCharset(String charset)
	{
		this.charset = charset;
		return this;
	}

	void reset()
	{
		// Only the length is cleared; old bytes stay in the array until later writes overwrite
		// them.
		this.length = 0;
		if(limit != -1)
		{
			if(buffer.length != limit)
			{
				buffer = new byte[limit];
			}
		}
	}

	ByteBuilder setBytes(byte[] value, int start, int count)
	{
		// An existing buffer strictly longer than count is reused by copying to index 0;
		// otherwise, including the constructors' first call when buffer is still null, a new array
		// comes from StringCodec2.copyOfRange.
		if (buffer != null && buffer.length > count)
		{
			System.arraycopy(value, start, buffer, 0, count);
		} else
		{
			buffer = StringCodec2.copyOfRange(value, start, count);
		}

		this.length = count;
		return this;
	}

	ByteBuilder setBytes(byte[] value, int count)
	{
		return setBytes(value, 0, count);
	}
	
	ByteBuilder setBytes(byte[] value)
	{
		return setBytes(value, value.length);
	}

	ByteBuilder setString(String value)
	{
		return setBytes(
				StringCodec2.encode(value, charset));
	}

	ByteBuilder assignBytes(byte[] value)
	{
		// Acts as a set on an empty builder and as an append otherwise.
		return length == 0 ? setBytes(value) : appendBytes(value);
	}

	ByteBuilder assignRange(byte[] value, int start, int count)
	{
		return length == 0 ? setBytes(value, start, count) : appendRange(value, start, count);
	}

	ByteBuilder appendBuffer(ByteBuilder buffer)
	{
		appendBytes(buffer.toArray());
		return this;
	}

	ByteBuilder appendString(String data) throws ErrorUtil
	{
		return appendBytes(StringCodec2.encode(data, charset));
	}

	ByteBuilder appendBytes(byte[] data)
	{
		return appendRange(data, 0, data.length);
	}

	ByteBuilder appendRange(byte[] data, int start, int count)
	{
		if(data != null)
		{
			// count is used as an exclusive end index here: appendRange(data, 2, 5) appends the 3
			// bytes data[2..4], while appendBytes passes 0 and data.length so that all bytes are
			// added; a null array adds nothing.
			int endIndex = count - start;
			ensureCapacity(endIndex);
			System.arraycopy(data, start, buffer, this.length, endIndex);
			this.length += endIndex;
		}

		return this;
	}
	
	ByteBuilder appendInt(int data)
	{
		return appendBytes(StringCodec2.intToBytes(data));
	}

	ByteBuilder appendIntBytes(int data, int length)
	{
		return appendBytes(StringCodec2.intToBytesOfLength(data, length));
	}

	ByteBuilder appendLong(long data)
	{
		return appendBytes(StringCodec2.longToBytes(data, 8));
	}

	ByteBuilder appendByte(byte data)
	{
		ensureCapacity(1);
		buffer[this.length++] = data;
		return this;
	}

	ByteBuilder deleteRange(int start, int end)
	{
		// Removes bytes [start, end) by shifting the tail left; empty or out-of-range ranges leave
		// the content unchanged, so truncating to a length not below the current one does nothing.
		if(0 <= start && start < end && end <= this.length)
		{
			System.arraycopy(buffer, end, buffer, start, this.length - end);
			this.length -= end - start;
		}

		return this;
	}

	ByteBuilder truncate(int newLength)
	{
		return deleteRange(newLength, this.length);
	}

	/**
	 * Replaces each occurrence of src at or after start and resumes after the inserted dest, so
	 * inserted bytes are not searched again. Example with "aXb", src "X" and dest "YY": the match
	 * is at 1, the tail "b" moves from 2 to 3, "YY" is written at 1, and length becomes 4, giving
	 * "aYYb". An empty src matches nothing.
	 */
	ByteBuilder replaceFrom(byte[] src, byte[] dest, int start)
	{
		if(0 <= start && start < this.length)
		{
			int index;
			while((index = indexOfFrom(src, start)) != -1)
			{
				int newStart = index + src.length;
				int newEnd = index + dest.length;
				int copyCount = newEnd - newStart;
				ensureCapacity(copyCount);
				System.arraycopy(buffer, newStart, buffer, newEnd, this.length - newStart);
				System.arraycopy(dest, 0, buffer, index, dest.length);
				start = index + dest.length;
				this.length += copyCount;
			}
		}

		return this;
	}

	ByteBuilder replaceAll(byte[] src, byte[] dest)
	{
		return replaceFrom(src, dest, 0);
	}

	private void ensureCapacity(int toAdd)
	{
		int newLength = this.length + toAdd;
		if(buffer.length < newLength)
		{
			// Grows to the needed length plus a quarter: 256 bytes plus 10 needed gives 266, so
			// 332 are allocated, and only the valid bytes are copied over.
			int allocCount = newLength + newLength / 4;
			byte[] newBuffer = new byte[allocCount];
			System.arraycopy(buffer, 0, newBuffer, 0, this.length);
			buffer = newBuffer;
		}
	}

	static boolean startsWith(byte[] value, byte[] test)
	{
		if(value.length < test.length)
		{
			return false;
		}

		for(int i = 0; i < test.length; ++i)
		{
			if(value[i] != test[i])
			{
				return false;
			}
		}

		return true;
	}

	static boolean endsWith(byte[] value, byte[] test)
	{
		if(value.length < test.length)
		{
			return false;
		}

		for(int i = 1; i <= test.length; ++i)
		{
			if(value[value.length - i] != test[test.length - i])
			{
				return false;
			}
		}

		return true;
	}

	static int indexOfStartingAt(byte[] value, byte[] search, int start)
	{
		return indexOfInRange(value, search, start, value.length);
	}

	static int indexOfInRange(byte[] value, byte[] search, int start, int max)
	{
		// max is the exclusive end of the searched region; subtracting search.length - 1 keeps
		// every candidate match inside it, so max 5 with a 2-byte pattern tries starts below 4. An
		// empty pattern, or one that cannot fit, returns -1.
		max = max - search.length + 1;
		if(search.length == 0 || max < 0)
		{
			return -1;
		}

		byte first = search[0];
		for(int i = start; i < max; ++i)
		{
			if(value[i] == first)
			{
				boolean found = true;
				for(int j = 1; j < search.length; ++j)
				{
					if(value[i + j] != search[j])
					{
						found = false;
						break;
					}
				}

				if(found)
				{
					return i;
				}
			}
		}

		return -1;
	}

	static int indexOf(byte[] value, byte[] search)
	{
		return indexOfInRange(value, search, 0, value.length);
	}

	int indexOfFrom(byte[] search, int start)
	{
		return indexOfInRange(this.buffer, search, start, this.length);
	}

	int indexOfBounded(byte[] search, int start, int max)
	{
		return indexOfInRange(this.buffer, search, start, max);
	}

	int indexOfFromStart(byte[] search)
	{
		return indexOfInRange(this.buffer, search, 0, this.length);
	}

	static int lastIndexOfInRange(byte[] value, byte[] search, int start, int min)
	{
		// start is the highest index a match may end at, and min is an exclusive lower bound on
		// the match start, so passing -1 lets a match begin at 0.
		start = start - (search.length - 1);
		if(start < 0)
		{
			return -1;
		}

		byte first = search[0];
		for(int i = start; i > min; --i)
		{
			if(value[i] == first)
			{
				boolean found = true;
				for(int j = 1; j < search.length; ++j)
				{
					if(value[i + j] != search[j])
					{
						found = false;
						break;
					}
				}

				if(found)
				{
					return i;
				}
			}
		}

		return -1;
	}

	static int lastIndexOf(byte[] value, byte[] search)
	{
		return lastIndexOfInRange(value, search, value.length - 1, -1);
	}

	int lastIndexOfFrom(byte[] search, int start)
	{
		return lastIndexOfInRange(this.buffer, search, start, -1);
	}

	int lastIndexOfInBuffer(byte[] search)
	{
		return lastIndexOfInRange(this.buffer, search, this.length - 1, -1);
	}

	byte byteAt(int index)
	{
		return buffer[index];
	}

	byte[] toArray()
	{
		byte[] ret = new byte[this.length];
		System.arraycopy(buffer, 0, ret, 0, this.length);
		return ret;
	}

	byte[] subArray(int start, int end)
	{
		byte[] ret = new byte[end - start];
		System.arraycopy(buffer, start, ret, 0, end - start);
		return ret;
	}

	byte[] subArrayFrom(int start)
	{
		return subArray(start, this.length);
	}

	int length()
	{
		return this.length;
	}

	/**
	 * Returns the internal array itself, which may be longer than length() and is swapped for a
	 * new one when the builder grows.
	 */
	byte[] getBuffer()
	{
		return this.buffer;
	}

	static boolean contentEquals(byte[] buffer1, byte[] buffer2)
	{
		// Null on either side is never equal, even when both are null.
		if(buffer1 == null || buffer2 == null || buffer1.length != buffer2.length)
		{
			return false;
		}

		for (int i = 0; i < buffer1.length; ++i)
		{
			if (buffer1[i] != buffer2[i])
			{
				return false;
			}
		}

		return true;
	}

	static boolean regionEquals(byte[] buffer1, int offset1, byte[] buffer2, int offset2, int length)
	{
		if(buffer1 == null || buffer2 == null)
		{
			return false;
		}

		// Negative offsets are treated as 0 rather than rejected.
		if(offset1 < 0)
		{
			offset1 = 0;
		}

		if(offset2 < 0)
		{
			offset2 = 0;
		}

		if(buffer1.length - offset1 < length || buffer2.length - offset2 < length)
		{
			return false;
		}

		for (int i = 0; i < length; ++i)
		{
			if (buffer1[offset1 + i] != buffer2[offset2 + i])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the index of the first array in values whose whole content equals buffer, or -1.
	 */
	static int indexOfAny(byte[] buffer, byte[][] values)
	{
		for(int i = 0; i < values.length; ++i)
		{
			if(contentEquals(buffer, values[i]))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns a String from the buffer.
	 * @return	Returns the buffer as a String.
	 */
	@Override
	public String toString()
	{
		// Decodes without the charset field, unlike toStringRange and toDecodedString.
		return StringCodec2.bytesToString(this.buffer, 0, this.length);
	}
	
	/**
	 * Returns a String from the buffer starting at the specified offset with the specified length.
	 * @param offset	The inclusive start offset.
	 * @param length	The exclusive end offset.
	 * @return			Returns the byte range as a String.
	 */
	public String toStringRange(int offset, int length)
	{
        return StringCodec2.decode(buffer, offset, length - offset, charset);
	}
	
	public String toDecodedString() throws ErrorUtil
	{
		return StringCodec2.decode(this.buffer, 0, this.length, charset);
	}
}
