package QualaRex;

/**
 * Random-access reads and writes on a backing buffer.
 */
abstract class BufferAccessor
{
    /**
     * Writes count bytes of sourceBuffer, beginning at start, at the given
     * offset.
     */
    abstract public void writeAt(long offset, byte[] sourceBuffer, int start,
            int count);

    /**
     * Reads up to count bytes into destBuffer, beginning at start.
     */
    abstract public long readAt(byte [] destBuffer, int start, int count);
}
