/*
 * Byte-array record output: each constructor hands an array, start and length to setBuffer, and
 * reads go through a MemoryAccessor.
 */
package QualaRex;

/**
 * Byte buffer
 *
 */
class ByteStreamBuffer extends RecordOutput 
{

	ByteStreamBuffer()
	{
	}

	ByteStreamBuffer(byte bBuffer[], int prefix, int length)
	{
		this();
		setBuffer(bBuffer, prefix, length);
	}

	ByteStreamBuffer(byte bBuffer[])
	{
		this(bBuffer, 0, bBuffer.length);
	}

	ByteStreamBuffer(int prefix)
	{
		this(new byte[prefix]);
	}

	@Override
	protected DataAccessor createInput()
	{
		return new MemoryAccessor();
	}
}
