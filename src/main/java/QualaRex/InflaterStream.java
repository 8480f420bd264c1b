package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Reads compressed data from an input stream and returns it decompressed by a DecoderBase engine.
 * Subclasses read their own header with readByte/readInt and check their trailer in verifyTrailer,
 * which runs once the end of the compressed data has been reached.
 */
public class InflaterStream extends InputStream
{
	protected InputStream input;
	protected DecoderBase decompressor;
	/**
	 * The number of compressed bytes taken from the input.
	 */
	protected long bytesRead = 0;
	/**
	 * CRC-32 of the decompressed bytes returned, or null when none is kept.
	 */
	protected CRC32 checksum = null;
	protected long expectedChecksum = 0;
	protected boolean closed = false;
	protected boolean closeInput = false;

	private boolean verifyChecksum = false;
	private boolean syncFlush = false;
	private boolean endOfData = false;
	/**
	 * The engine whose data has ended; the bytes in rest followed its data.
	 */
	private DecoderBase endedDecompressor = null;
	private boolean endOfInput = false;
	/**
	 * The engine runs only once it has been given input, since some read a header first.
	 */
	private boolean inputGiven = false;
	private byte[] inBuffer;
	private byte[] rest = new byte[0];
	private int restPos = 0;

	/**
	 * Reads raw deflate data.
	 */
	public InflaterStream(InputStream input)
	{
		this(input, new InflaterEngine(), 4096);
	}

	public InflaterStream(InputStream input, DecoderBase decompressor, int bufferSize)
	{
		this.input = input;
		this.decompressor = decompressor;
		this.inBuffer = new byte[bufferSize];
	}

	/**
	 * With verify set, the CRC-32 of the decompressed data must equal crc when the data ends.
	 */
	public InflaterStream(InputStream input, DecoderBase decompressor, int bufferSize, int crc, boolean verify)
	{
		this(input, decompressor, bufferSize);
		this.checksum = new CRC32();
		this.expectedChecksum = crc & 0xFFFFFFFFL;
		this.verifyChecksum = verify;
	}

	public void setCloseStream(boolean closeInput)
	{
		this.closeInput = closeInput;
	}

	/**
	 * With noWrap false the engine reads zlib-wrapped data instead of raw deflate.
	 */
	public void setNoWrap(boolean noWrap)
	{
		if (decompressor instanceof InflaterEngine)
		{
			((InflaterEngine) decompressor).setNoWrap(noWrap);
		}
	}

	/**
	 * With sync flush, running out of input is not an error: read returns 0 and the stream can go
	 * on once the input has more data.
	 */
	public void setSyncFlush(boolean syncFlush)
	{
		this.syncFlush = syncFlush;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		// 0 comes only with sync flush, when no data is there yet.
		return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (closed)
		{
			throw new IOException("Input stream was already closed.");
		}
		dropStaleRest();
		if (endOfData)
		{
			return -1;
		}
		if (len == 0)
		{
			return 0;
		}
		while (true)
		{
			boolean running = inputGiven || endOfInput;
			int n = running ? decompressor.inflate(b, off, len) : 0;
			if (n > 0)
			{
				if (checksum != null)
				{
					checksum.update(b, off, n);
				}
				return n;
			}
			if (running && decompressor.finished())
			{
				endOfData = true;
				endedDecompressor = decompressor;
				rest = decompressor.getRemainingInput();
				restPos = 0;
				verifyTrailer();
				// What follows the trailer goes back to the engine, where getRemainingInput finds it.
				decompressor.reset();
				decompressor.setInput(rest, restPos, rest.length - restPos);
				return -1;
			}
			if (running && !decompressor.needsInput() && !endOfInput)
			{
				throw new ErrorUtil(101, "Error decoding compressed data.");
			}
			int count = endOfInput ? -1 : input.read(inBuffer, 0, inBuffer.length);
			if (count < 0)
			{
				if (syncFlush)
				{
					return 0;
				}
				if (endOfInput)
				{
					throw new ErrorUtil(130, "Unexpected end of compressed data.");
				}
				// The engine may still finish with what it holds once it knows nothing follows.
				endOfInput = true;
				decompressor.endInput();
				continue;
			}
			bytesRead += count;
			decompressor.setInput(inBuffer, 0, count);
			inputGiven = true;
		}
	}

	/**
	 * Checks what follows the compressed data; by default the CRC-32 given to the constructor.
	 */
	protected void verifyTrailer() throws IOException
	{
		if (verifyChecksum && checksum.getValue() != expectedChecksum)
		{
			throw new ErrorUtil(127, "The CRC-32 checksum is incorrect.");
		}
	}

	/**
	 * A subclass that starts new data (such as the next member of a gzip file) sets a new engine;
	 * the end of the old data and the bytes that followed it no longer apply.
	 */
	private void dropStaleRest()
	{
		if (endedDecompressor != null && decompressor != endedDecompressor)
		{
			endedDecompressor = null;
			endOfData = false;
			rest = new byte[0];
			restPos = 0;
		}
	}

	/**
	 * Reads one byte after the compressed data (or before it, for a header).
	 */
	protected int readByte() throws IOException
	{
		dropStaleRest();
		if (restPos < rest.length)
		{
			return rest[restPos++] & 0xFF;
		}
		int b = input.read();
		if (b == -1)
		{
			throw new ErrorUtil(130, "Unexpected end of stream.");
		}
		bytesRead++;
		return b;
	}

	protected byte[] readBytes(int count) throws IOException
	{
		byte[] data = new byte[count];
		for (int i = 0; i < count; i++)
		{
			data[i] = (byte) readByte();
		}
		return data;
	}

	/**
	 * Reads a 4-byte little-endian value.
	 */
	protected int readInt() throws IOException
	{
		return toInt(readBytes(4), 0, 4);
	}

	/**
	 * Puts together count bytes stored low byte first.
	 */
	protected static int toInt(byte[] data, int offset, int count)
	{
		int value = 0;
		for (int i = count - 1; i >= 0; i--)
		{
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reads to the end of the compressed data, so that its trailer is checked.
	 */
	public void finish() throws IOException
	{
		byte[] skip = new byte[4096];
		while (read(skip, 0, skip.length) > 0)
		{
		}
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
		{
			return;
		}
		closed = true;
		if (closeInput)
		{
			input.close();
		}
	}
}
