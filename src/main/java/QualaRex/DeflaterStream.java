package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Compresses what is written to it with java.util.zip.Deflater and passes the raw deflate data
 * (RFC 1951) to the output. Subclasses wrap it: writeHeader runs before the first compressed
 * byte and finish after the last one.
 */
public class DeflaterStream extends OutputStream
{
	protected OutputStream output;
	private Deflater deflater;
	private int level = Deflater.DEFAULT_COMPRESSION;
	private boolean closeStream = true;
	private boolean started = false;
	private boolean closed = false;
	private byte[] buffer = new byte[4096];

	public DeflaterStream(OutputStream output)
	{
		this.output = output;
		this.deflater = new Deflater(level, true);
	}

	/**
	 * Sets the compression level, 0 (store) to 9 (best).
	 */
	public void setLevel(int level)
	{
		this.level = level;
		deflater.setLevel(level);
	}

	/**
	 * With noWrap false the deflater itself adds a zlib header and trailer.
	 */
	public void setNoWrap(boolean noWrap)
	{
		deflater.end();
		deflater = new Deflater(level, noWrap);
	}

	public void setCloseStream(boolean closeStream)
	{
		this.closeStream = closeStream;
	}

	/**
	 * Writes what goes before the compressed data.
	 */
	protected void writeHeader() throws IOException
	{
	}

	/**
	 * Writes what goes after the compressed data.
	 */
	protected void finish() throws IOException
	{
	}

	private void start() throws IOException
	{
		if (closed)
		{
			throw new IOException("Output stream was already closed.");
		}
		if (!started)
		{
			started = true;
			writeHeader();
		}
	}

	private int drain(int flushMode) throws IOException
	{
		int n = deflater.deflate(buffer, 0, buffer.length, flushMode);
		if (n > 0)
		{
			output.write(buffer, 0, n);
		}
		return n;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		start();
		deflater.setInput(b, off, len);
		while (!deflater.needsInput())
		{
			drain(Deflater.NO_FLUSH);
		}
	}

	/**
	 * Passes on everything written so far, ending the data on a byte boundary (sync flush).
	 */
	@Override
	public void flush() throws IOException
	{
		start();
		while (drain(Deflater.SYNC_FLUSH) == buffer.length)
		{
		}
		output.flush();
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
		{
			return;
		}
		start();
		deflater.finish();
		while (!deflater.finished())
		{
			drain(Deflater.NO_FLUSH);
		}
		deflater.end();
		finish();
		output.flush();
		closed = true;
		if (closeStream)
		{
			output.close();
		}
	}
}
