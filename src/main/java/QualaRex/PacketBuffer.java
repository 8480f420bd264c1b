/*
 * A growable byte buffer with one cursor shared by reads and writes. Writes append at the cursor
 * and grow the array when needed, while reads consume from the cursor up to `length`. Integer
 * encoding and decoding go through a codec that subclasses can replace by overriding createCodec.
 */
package QualaRex;

public class PacketBuffer
{
  protected byte[] buffer = ProcessorBase.EMPTY_BYTES;
  /**
   * Count of valid bytes. Writes advance both this and `position`, so appending assumes the cursor
   * sits at the end.
   */
  protected int length = 0;
  protected ByteCodec codec = null;
  
  protected int position = 0;
  
  PacketBuffer()
  {
    codec = createCodec();
  }
  
  PacketBuffer(byte[] buffer, int offset, int length)
  {
    this();
    
    setBufferRange(buffer, offset, length);
  }
  
  PacketBuffer(byte[] buffer)
  {
    this(buffer, 0, buffer.length);
  }
  
  protected ByteCodec createCodec()
  {
    return new OffsetIoAccessor();
  }
  
  public void setBuffer(byte[] buffer)
  {
    this.buffer = buffer;
    
    length = buffer.length;
  }
  
  public void setBufferRange(byte[] buffer, int offset, int length)
  {
    // The whole array is used as given; any sub-range goes through StringCodec2.slice.
    if ((offset == 0) && (length == buffer.length)) {
      setBuffer(buffer);
    } else {
      setBuffer(StringCodec2.slice(
        buffer, offset, length));
    }
  }
  
  public byte getByte(int index)
  {
    return buffer[index];
  }
  
  /**
   * Overwrites bytes at a fixed index without moving the cursor or growing the array.
   */
  public void writeShortAt(int index, long value)
  {
    codec.encode(value, buffer, index, 2);
  }
  
  public void writeIntAt(int index, long value)
  {
    codec.encode(value, buffer, index, 4);
  }
  
  public byte[] copyBytes(int offset, int length)
  {
    return StringCodec2.slice(
      buffer, offset, length);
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
    // When the array holds exactly `length` bytes, the internal array itself is returned.
    if (length == buffer.length) {
      return buffer;
    }
    return StringCodec2.slice(buffer, 0, length);
  }
  
  public byte[] getBuffer()
  {
    return buffer;
  }
  
  protected void ensureCapacity(int length)
  {
    // Grows only by the shortfall: with 10 bytes, position 8 and a 4-byte write, the new array has
    // 12 bytes. Only the bytes before `position` are copied.
    int extra = position + length - buffer.length;
    if (extra > 0)
    {
      byte[] newbuf = new byte[buffer.length + extra];
      
      System.arraycopy(buffer, 0, newbuf, 0, position);
      
      buffer = newbuf;
    }
  }
  
  public void putBytes(byte[] source)
  {
    putBytesRange(source, 0, source.length);
  }
  
  public void putBytesRange(byte[] source, int offset, int length)
  {
    ensureCapacity(length);
    System.arraycopy(source, offset, buffer, position, length);
    position += length;
    
    this.length += length;
  }
  
  public void putCString(String value)
  {
    byte[] source = StringCodec2.encode(value);
    
    // The encoding is cut at its first zero byte and one terminating 0 is written, so "ab" becomes
    // 61 62 00 when each character encodes as one byte.
    int len = 0;
    for (; (len < source.length) && (source[len] != 0); len++) {}
    putBytesRange(source, 0, len);
    putByte(0);
  }
  
  public void putBoolean(boolean newval)
  {
    appendByte((byte)(newval ? 1 : 0));
  }
  
  public void putByte(int newval)
  {
    appendByte((byte)newval);
  }
  
  public void appendByte(byte newval)
  {
    ensureCapacity(1);
    buffer[(position++)] = newval;
    length += 1;
  }
  
  public void putShort(int newval)
  {
    writeInteger(newval, 2);
  }
  
  public void putInt(int value)
  {
    writeInteger(value, 4);
  }
  
  public void putLong(long value)
  {
    writeInteger(value, 8);
  }
  
  private void writeInteger(long value, int size)
  {
    ensureCapacity(size);
    codec.encode(value, buffer, position, size);
    position += size;
    
    length += size;
  }
  
  public void putString(String value)
  {
    putLengthPrefixed(StringCodec2.encode(value));
  }
  
  public void putLengthPrefixed(byte[] value)
  {
    putLengthPrefixedRange(value, 0, value.length);
  }
  
  public void putLengthPrefixedRange(byte[] value, int offset, int length)
  {
    // Writes a 4-byte length followed by the bytes. Capacity for both is reserved before either is
    // written.
    ensureCapacity(length + 4);
    putInt(length);
    
    putBytesRange(value, offset, length);
  }
  
  protected void checkAvailable(int reqdBytes)
  {
    if (position + reqdBytes > length) {
      throw new CodedException2(0, "Packet too short.");
    }
  }
  
  public int readBytesInto(byte[] destBuf, int destOffs, int requestedLen)
  {
    // Copies at most the unread bytes, with no error when fewer are left, and returns how many
    // were copied.
    int dataLen = Math.min(length - position, requestedLen);
    System.arraycopy(buffer, position, destBuf, destOffs, dataLen);
    position += dataLen;
    return dataLen;
  }
  
  public byte[] readByteArray(int reqdBytes)
  {
    // Unlike readBytesInto, fails when fewer than `reqdBytes` bytes remain.
    checkAvailable(reqdBytes);
    
    byte[] buffer = new byte[reqdBytes];
    readBytesInto(buffer, 0, reqdBytes);
    
    return buffer;
  }
  
  public String readString()
  {
    int oldpos = position;
    // Scans to the next zero byte or the end of the data, decodes the bytes before it, and then
    // steps the cursor past the terminator.
    while ((position < length) && (buffer[position] != 0)) {
      position += 1;
    }
    if (position > length) {
      throw new CodedException2(0, "Could not find null terminator for string.");
    }
    String result = StringCodec2.decode(
      buffer, oldpos, position - oldpos);
    
    position += 1;
    return result;
  }
  
  public boolean readBoolean()
  {
    return readByte() != 0;
  }
  
  public byte readByte()
  {
    checkAvailable(1);
    
    return buffer[(position++)];
  }
  
  public long readUnsigned(int size)
  {
    checkAvailable(size);
    long value = codec.decode(buffer, position, size);
    position += size;
    return value;
  }
  
  public short readShort()
  {
    // The unsigned value is narrowed, so 0xFFFF reads as -1 here, and 0xFFFFFFFF reads as -1 from
    // readInt.
    return (short)(int)readUnsigned(2);
  }
  
  public int readInt()
  {
    return (int)readUnsigned(4);
  }
  
  public String readLengthPrefixedString()
  {
    return StringCodec2.decodeAll(
      readLengthPrefixedBytes());
  }
  
  public byte[] readLengthPrefixedBytes()
  {
    return readByteArray(readInt());
  }
  
  public byte[] readBitmap()
  {
    // The stored count is in bits, rounded up to whole bytes: 9 bits read (9+7)/8 = 2 bytes.
    return readByteArray((readInt() + 7) / 8);
  }
}
