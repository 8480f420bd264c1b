/*
 * Input stream that skips start bytes of its source at construction and then returns at most
 * length bytes. When length is -1, it returns all bytes that remain.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream
{
	private InputStream source;
	private long remaining;
	private IOException skipError = null;
    private boolean closeUnderlying = true;

	LimitedInputStream(InputStream source, long start, long length, boolean p_bClose)
	{
		this.source = source;
		try
		{
			long toSkip = start;
			while (toSkip > 0)
			{
				long skipped = source.skip(toSkip);
				// When skip makes no progress, one byte is read instead; reaching end of stream
				// here stores an error that the first read throws.
				if (skipped <= 0)
				{
					if (source.read() == -1)
					{
						skipError = new IOException();
						break;
					}
					skipped = 1;
				}
				toSkip -= skipped;
			}
		}
		catch (IOException ex)
		{
			skipError = ex;
		}
		remaining = length;
        closeUnderlying = p_bClose;
	}

	@Override
	public int read() throws IOException
	{
		if (skipError != null)
		{
			throw skipError;
		}

		// -1 means no limit, so reads pass straight to the source.
		if (remaining == -1)
		{
			return source.read();
		}
		else
		{
			if (remaining > 0)
			{
				remaining--;
				return source.read();
			}
			else
			{
				return -1;
			}
		}
	}

    @Override
    public void close() throws IOException
    {
        if (closeUnderlying)
        {
            source.close();
        }
    }
}
