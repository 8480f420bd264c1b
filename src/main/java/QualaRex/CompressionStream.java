package QualaRex;

import java.util.zip.Deflater;

/**
 * A compressor driven by its writer: input goes in with setInput, compressed bytes come out of
 * process. This base compresses to raw deflate (RFC 1951) with java.util.zip.Deflater; other
 * compressors override read (or process) and reset, and use the input and window fields.
 */
class CompressionStream
{
	/**
	 * 0 compresses as input comes, 1 ends the data, 2 only hands out what is left, 3 flushes once.
	 */
	protected int flushMode = 0;
	/**
	 * Where a compressor's own steps stand; 0 at the start of the data.
	 */
	protected int state = 0;
	/**
	 * The compressed bytes waiting to be handed out.
	 */
	protected BitBuffer bits = new BitBuffer();
	/**
	 * The compressed bytes handed out by feed.
	 */
	protected long processed = 0;
	/**
	 * Room for compressors that keep input of their own, with its read and write positions.
	 */
	protected byte[] buffer;
	protected int readPos;
	protected int writePos;
	protected byte[] input = new byte[0];
	protected int inPos = 0;
	/**
	 * End of the valid input in the input array.
	 */
	protected int inBuffer = 0;
	protected long infIn = 0;
	/**
	 * Sliding window of the LZ77 compressors: history before ws_pos, lookahead up to ws_end.
	 */
	protected byte[] window;
	protected int ws_pos;
	protected int ws_end;

	private long totalOut = 0;
	private boolean syncFlush = false;
	private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);

	public void setLevel(int level)
	{
		deflater.setLevel(level);
	}

	/**
	 * With sync flush, each setInput is followed by a flush, so its data can be decoded at once.
	 */
	public void setSyncFlush(boolean syncFlush)
	{
		this.syncFlush = syncFlush;
	}

	public void setInput(byte[] data, int offset, int length)
	{
		input = data;
		inPos = offset;
		inBuffer = offset + length;
		infIn += length;
		if (syncFlush && flushMode == 0)
		{
			flushMode = 3;
		}
	}

	/**
	 * Ends the data: the next calls to process hand out the rest of the compressed data.
	 */
	public void finish()
	{
		flushMode = 1;
	}

	/**
	 * Compresses and copies up to length compressed bytes to output.
	 *
	 * @return the number of bytes copied; 0 when more input is needed or everything is out.
	 */
	public int process(byte[] output, int offset, int length)
	{
		int n = read(output, offset, length);
		totalOut += n;
		return n;
	}

	public int read(byte[] output, int offset, int length)
	{
		if (inPos < inBuffer)
		{
			deflater.setInput(input, inPos, inBuffer - inPos);
			inPos = inBuffer;
		}
		if (flushMode == 1)
		{
			deflater.finish();
		}
		int n = deflater.deflate(output, offset, length, flushMode == 3 ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
		if (flushMode == 3 && n < length && deflater.needsInput())
		{
			flushMode = 0;
		}
		return n;
	}

	/**
	 * Copies compressed bytes waiting in bits to output.
	 */
	protected int copyOutput(byte[] output, int offset, int length)
	{
		return output == null ? 0 : bits.read(output, offset, length);
	}

	/**
	 * Like copyOutput, for compressors that override process: the bytes count as output.
	 */
	protected int feed(byte[] output, int offset, int length)
	{
		int n = copyOutput(output, offset, length);
		processed += n;
		totalOut += n;
		return n;
	}

	/**
	 * Empties the waiting output and the compressor's own input.
	 */
	protected void init()
	{
		bits.reset();
		processed = 0;
		readPos = 0;
		writePos = 0;
	}

	public long getTotalOut()
	{
		return totalOut;
	}

	/**
	 * Starts new data, keeping the level.
	 */
	public void reset()
	{
		deflater.reset();
		init();
		state = 0;
		flushMode = 0;
		totalOut = 0;
		infIn = 0;
		inPos = 0;
		inBuffer = 0;
		ws_pos = 0;
		ws_end = 0;
	}
}
