package QualaRex;

/**
 * Writes a long into, and reads it back from, a fixed-width byte range given by offset and length.
 * The byte buffers choose the implementation (MemoryAccessor) through their factory method.
 */
abstract class DataAccessor
{
	public abstract void write(long value, byte[] bytes, int offset, int length);

	public abstract long read(byte[] bytes, int offset, int length);
}
