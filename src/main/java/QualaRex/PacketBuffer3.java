package QualaRex;

/**
 * Byte buffer with one position shared by reads and writes; limit marks the end of valid data,
 * which after growth may be shorter than the array.
 */
public class PacketBuffer3
{
    protected byte[] buffer        = PlatformFlags.DEFAULT_BUFFER;
    protected int    limit         = 0;
    protected ChecksumEngine    numberCodec = null;
    protected int    position      = 0;

    PacketBuffer3()
    {
        // The codec is created through an overridable method, so a subclass can change how
        // multi-byte numbers are laid out.
        numberCodec = createCodec();
    }

    PacketBuffer3(byte[] buffer, int offset, int len)
    {
        this();
        // Only a partial range is copied; a whole array is adopted as is, so later writes through
        // putShortAt and putIntAt show up in the caller's array.
        setBufferRange(buffer, offset, len);
    }

    PacketBuffer3(byte[] buffer)
    {
        this(buffer, 0, buffer.length);
    }

    protected ChecksumEngine createCodec()
    {
        return new UnsafeMemoryAccessor();
    }

    /** Sets the internal buffer to the buffer provided. */
    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
        // Position is not reset, so reads and writes carry on from wherever the cursor was before
        // the buffer was swapped.
        limit       = buffer.length;
    }

    /** Sets the internal buffer to the buffer provided. */
    public void setBufferRange(byte[] buffer, int offset, int len)
    {
        if ((offset == 0) && (len == buffer.length))
            setBuffer(buffer);
        else
            setBuffer(StringCodec2.copyRange(buffer, offset, len));
    }

    /** Replaces two bytes at the position indicated in the buffer. */
    public void putShortAt(int pos, long value)
    {
        numberCodec.update(value, buffer, pos, 2);
    }

    /** Replaces four bytes at the position indicated in the buffer. */
    public void putIntAt(int pos, long value)
    {
        numberCodec.update(value, buffer, pos, 4);
    }

    /** Copies a range of the internal buffer and returns it. */
    public byte[] slice(int offset, int len)
    {
        return StringCodec2.copyRange(buffer, offset, len);
    }

    /** Returns the size of the user-visible buffer. */
    public int getLimit()
    {
        return limit;
    }

    /**
     * Returns the array representation of the buffer.
     * @return The array representation of the buffer.
     */
    public byte[] toByteArray()
    {
        // If the length has changed, copy the buffer to a new array.
        if (limit == buffer.length)
            return buffer;
        else
            return StringCodec2.copyRange(buffer, 0, limit);
    }

    /** Returns the internal buffer. */
    public byte[] getBuffer()
    {
        return buffer;
    }

    protected void ensureCapacity(int capacity)
    {
        // Grows the array just enough for the requested bytes after position. For example, with a
        // 10-byte array, position 8 and 4 more bytes, it grows to 14.
        int extra = (position + capacity) - buffer.length;

        if (extra > 0)
        {
            byte[] newBuffer = new byte[buffer.length + extra];
            // Only bytes before position are kept, so any data beyond the cursor is dropped when
            // the array grows.
            System.arraycopy(buffer, 0, newBuffer, 0, position);
            buffer = newBuffer;
        }
    }

    public void writeBytes(byte[] buffer)
    {
        writeBytesRange(buffer, 0, buffer.length);
    }

    public void writeBytesRange(byte[] buffer, int offset, int len)
    {
        ensureCapacity(len);
        System.arraycopy(buffer, offset, this.buffer, position, len);
        position += len;
        // Limit only grows when the write extends past the current end of valid data.
        limit    = Math.max(limit, position);
    }

    /**
     * Writes a null-terminated string into the buffer.
     * @param value The string to be written.
     */
    public void writeCString(String value)
    {
        byte[] bytes = StringCodec2.getStringBytes(value);
        int len;

        // We must cut the string at the first null.
        for (len = 0; len < bytes.length; len++)
            if (bytes[len] == 0)
                break;

        writeBytesRange(bytes, 0, len);
        // A terminator is always added. If the string held a zero byte, nothing after that zero is
        // written.
        writeByteValue(0);
    }

    /** Writes a byte (as an unsigned integer) to the packet. */
    public void writeByteValue(int b)
    {
        writeByte((byte)b);
    }

    /** Writes a signed byte to the packet. */
    public void writeByte(byte b)
    {
        ensureCapacity(1);
        buffer[position++] = b;
        limit    = Math.max(limit, position);
    }

    /** Writes an unsigned 16-bit value to the stream. */
    public void writeShort(int value)
    {
        writeNumber((long)value, 2);
    }

    /** Writes an unsigned 32-bit value to the stream. */
    public void writeInt(int value)
    {
        writeNumber((long)value, 4);
    }

    /** Writes an unsigned 64-bit value to the stream. */
    public void writeLong(long value)
    {
        writeNumber(value, 8);
    }

    private void writeNumber(long value, int len)
    {
        ensureCapacity(len);
        numberCodec.update(value, buffer, position, len);
        position += len;
        limit    = Math.max(limit, position);
    }

    /**
     * Writes a length-prefixed string to a buffer.
     * @param value The string to serialize.
     */
    public void writeString(String value)
    {
        writeLengthPrefixed(StringCodec2.getStringBytes(value));
    }

    /**
     * Writes a length-prefixed buffer to the stream.
     * @param buffer The buffer to serialize.
     */
    public void writeLengthPrefixed(byte[] buffer)
    {
        writeLengthPrefixedRange(buffer, 0, buffer.length);
    }

    /**
     * Writes a length-prefixed range of a buffer.
     * @param buffer The buffer whose contents are to be serialized.
     * @param offset The starting index within the array.
     * @param len The number of bytes to serialize.
     */
    public void writeLengthPrefixedRange(byte[] buffer, int offset, int len)
    {
        // This reserves room for the prefix and payload together, but the later writes still check
        // capacity on their own.
        ensureCapacity(len + 4);
        writeInt(len);
        writeBytesRange(buffer, offset, len);
    }

    protected void ensureAvailable(int amount)
    {
        // The only bounds check on reads; it rejects anything that would read past limit.
        if ((position + amount) > limit)
            throw new CodedException(0, "Packet too short.");
    }

    public int readBytes(byte[] receiver, int deposit_position, int requested)
    {
        // This copies fewer bytes than requested when the data runs short and does not throw, so
        // callers must check the count returned.
        int available = Math.min(limit - position, requested);
        System.arraycopy(buffer, position, receiver, deposit_position, available);
        position += available;
        return available;
    }

    public byte[] readBlock(int len)
    {
        ensureAvailable(len);
        byte[] buf = new byte[len];
        readBytes(buf, 0, len);
        return buf;
    }

    /** Reads a null-delimited string from the buffer. */
    public String readCString()
    {
        int start = position;
        int i     = start;

        // Find null terminator.
        while ((i < limit) && (buffer[i] != 0))
            i++;

        // Validate.
        if (i >= limit)
            throw new CodedException(0, "Could not find null terminator for string.");

        String ret = StringCodec2.decodeString(buffer, position, i - position);
        // Moves past the terminator.
        position = i + 1;
        return ret;
    }

    /** Reads a byte from the packet. */
    public byte readByte()
    {
        ensureAvailable(1);
        return buffer[position++];
    }

    public long readNumber(int len)
    {
        ensureAvailable(len);
        long value = numberCodec.digest(buffer, position, len);
        position += len;
        return value;
    }

    /** Reads a 16-bit integer from the stream. */
    public short readShort()
    {
        // Narrowing keeps only the low bits of the decoded value, so large unsigned values come
        // back negative.
        return (short)readNumber(2);
    }

    /** Reads a 32-bit integer from the buffer. */
    public int readInt()
    {
        return (int)readNumber(4);
    }

    /** Reads a length-prefixed string from the buffer. */
    public String readString()
    {
        return StringCodec2.decodeString(readLengthPrefixed());
    }

    /** Reads a length-prefixed buffer. */
    public byte[] readLengthPrefixed()
    {
        // The 32-bit prefix gives the byte count. A negative count passes ensureAvailable and then
        // fails when the array is allocated.
        return readBlock(readInt());
    }

    /** Reads a bit string from a buffer.  Returns only the buffer containing the stored data. */
    public byte[] readBitString()
    {
        // Round the bit count up to whole bytes.
        return readBlock((readInt() + 7) / 8);
    }
}
