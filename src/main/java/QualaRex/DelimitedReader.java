package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream in runs ended by a delimiter, keeping count of the bytes consumed. In seek mode,
 * setting a delimiter moves past its next occurrence without keeping the bytes in between.
 */
class DelimitedReader
{
	private InputStream in;
	private byte[] delimiter;
	private boolean seekMode = false;
	private boolean delimiterFound = false;
	private long position = 0;
	private long bytesRead = 0;
	private byte[] buf = new byte[8192];
	private int start = 0;
	private int end = 0;
	private boolean eof = false;

	DelimitedReader(InputStream in, byte[] delimiter)
	{
		this.in = in;
		this.delimiter = delimiter;
	}

	void setSeekMode(boolean seekMode)
	{
		this.seekMode = seekMode;
	}

	/**
	 * Sets the delimiter; in seek mode, also moves past its next occurrence (or to the end of the
	 * stream, when isDelimiterFound then returns false).
	 */
	void setDelimiter(byte[] delimiter) throws CodedException2
	{
		this.delimiter = delimiter;
		if (seekMode)
			advance(null);
	}

	/**
	 * Returns the bytes up to the next delimiter (or to the end of the stream) and moves past the
	 * delimiter.
	 */
	byte[] readToDelimiter() throws CodedException2
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		advance(out);
		return out.toByteArray();
	}

	boolean isDelimiterFound()
	{
		return delimiterFound;
	}

	/** Bytes consumed so far, delimiters included. */
	long getPosition()
	{
		return position;
	}

	/** Bytes taken from the underlying stream so far, read ahead included. */
	long getSkipOffset()
	{
		return bytesRead;
	}

	private void advance(ByteArrayOutputStream out) throws CodedException2
	{
		int dlen = delimiter.length;
		while (true)
		{
			int idx = find(dlen);
			if (idx >= 0)
			{
				consume(out, idx - start);
				position += dlen;
				start += dlen;
				delimiterFound = true;
				return;
			}
			if (eof)
			{
				consume(out, end - start);
				delimiterFound = false;
				return;
			}
			// Keep only the bytes that could still begin a delimiter.
			int keep = Math.max(0, Math.min(end - start, dlen - 1));
			consume(out, end - start - keep);
			fill();
		}
	}

	private int find(int dlen)
	{
		if (dlen == 0)
			return start;
		for (int i = start; i + dlen <= end; i++)
		{
			int j = 0;
			while (j < dlen && buf[i + j] == delimiter[j])
				j++;
			if (j == dlen)
				return i;
		}
		return -1;
	}

	private void consume(ByteArrayOutputStream out, int count)
	{
		if (out != null)
			out.write(buf, start, count);
		start += count;
		position += count;
	}

	private void fill() throws CodedException2
	{
		if (start > 0)
		{
			System.arraycopy(buf, start, buf, 0, end - start);
			end -= start;
			start = 0;
		}
		if (end == buf.length)
		{
			byte[] nb = new byte[buf.length * 2];
			System.arraycopy(buf, 0, nb, 0, end);
			buf = nb;
		}
		try
		{
			int n = in.read(buf, end, buf.length - end);
			if (n < 0)
				eof = true;
			else
			{
				end += n;
				bytesRead += n;
			}
		}
		catch (IOException e)
		{
			throw new CodedException2(e);
		}
	}
}
