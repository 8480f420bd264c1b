package QualaRex;

public class BitBuffer
{

	public static final int BUFFER_SIZE = 33068;
	protected byte[] buffer;
	int readPos;
	int writePos;
	int bitBuffer;
	int bitCount;
	int flushThreshold;

	/**
	 * Initializes this buffer with no data.
	 */
	public BitBuffer ()
	{
		buffer = new byte[BUFFER_SIZE];
		// Leaves 20 bytes of headroom below the buffer size, as growBuffer also does.
		flushThreshold = 33048;
	}

	/**
	 * Clears the contents of the buffer.
	 */
	public void reset ()
	{
		readPos = 0;
		writePos = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	/**
	 * Doubles the size of the buffer.
	 */
	public void growBuffer ()
	{
		byte[] newBuffer = new byte[buffer.length * 2];
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		buffer = newBuffer;
		flushThreshold = buffer.length - 20;
	}

	/**
	 * Flushes any buffered bits to the array at the write position.
	 */
	public void flushBits ()
	{
		// Grows only when the buffer is exactly full, while up to two bytes may be written here.
		if (writePos == buffer.length)
			growBuffer();

		if (bitCount > 0)
		{
			buffer[writePos++] = (byte) bitBuffer;
		}

		if (bitCount > 8)
		{
			buffer[writePos++] = (byte) (bitBuffer >> 8);
		}

		bitBuffer = 0;
		bitCount = 0;
	}

	/**
	 * Writes the specified number of bits of a value to the buffer.
	 * 
	 * @param value
	 *            the value containing the bits.
	 * @param bitCount
	 *            the number of bits to write to the buffer.
	 */
	public void writeBits (int value, int bitCount)
	{
		// Bits are packed LSB-first; value must not have bits set above bitCount.
		bitBuffer |= value << this.bitCount;
		this.bitCount += bitCount;

		if (this.bitCount >= 16)
		{
			// Grows before writing two bytes once writePos passes the threshold.
			if (writePos > flushThreshold)
				growBuffer();

			buffer[writePos++] = (byte) bitBuffer;
			buffer[writePos++] = (byte) (bitBuffer >> 8);
			bitBuffer >>>= 16;
			this.bitCount -= 16;
		}
	}

	/**
	 * Determines if the buffer is empty.
	 * 
	 * @return true if the buffer is empty, false if not.
	 */
	public boolean isEmpty ()
	{
		return (writePos == 0);
	}

	/**
	 * Reads as much data as possible into the specified buffer.
	 * 
	 * @param a
	 *            the destination array.
	 * @param offset
	 *            the offset in the destination where data is to be written.
	 * @param num
	 *            the number of bytes to read.
	 * @return the number of bytes actually read.
	 */
	public int read (byte[] a, int offset, int num)
	{
		// Moves one whole pending byte into the array; fewer than 8 pending bits stay until
		// flushBits.
		if (bitCount >= 8)
		{
			buffer[writePos++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
			bitCount -= 8;
		}

		int amount = Math.min(num, writePos - readPos);
		System.arraycopy(buffer, readPos, a, offset, amount);
		readPos += amount;

		// Once everything has been read, both positions rewind to reuse the array.
		if (readPos == writePos)
		{
			writePos = 0;
			readPos = 0;
		}

		return amount;
	}

}
