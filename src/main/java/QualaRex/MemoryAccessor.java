/*
 * Implements the accessor's long read and write by handing the byte array, offset and length to
 * StringCodec2.readLong and writeLong; it keeps no state of its own.
 */
package QualaRex;

/**
 * DataAccessor that reads and writes through StringCodec2.
 */
class MemoryAccessor extends DataAccessor
{

    MemoryAccessor()
    {
    }

    @Override
    public void write(long value, byte bytes[], int offset, int length)
    {
        StringCodec2.writeLong(value, bytes, offset, length);
    }

    @Override
    public long read(byte bytes[], int offset, int length)
    {
        return StringCodec2.readLong(bytes, offset, length);
    }
}
