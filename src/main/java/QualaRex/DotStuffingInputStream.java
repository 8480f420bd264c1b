package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a message body as the SMTP DATA command sends it: a line that starts with "." gets a
 * second "." in front, so no line of the body can end the data. The stream starts at the start of
 * a line.
 */
class DotStuffingInputStream extends InputStream
{
	private final InputStream in;
	private boolean lineStart = true;
	private int held = -1;

	DotStuffingInputStream(InputStream in)
	{
		this.in = in;
	}

	@Override
	public int read() throws IOException
	{
		int b;
		if (held >= 0)
		{
			b = held;
			held = -1;
		}
		else
		{
			b = in.read();
			if (b == '.' && lineStart)
			{
				held = b;
				lineStart = false;
				return '.';
			}
		}
		lineStart = b == '\n';
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int count = 0;
		while (count < length)
		{
			// Only what the stream has at hand is read, so a short read does not wait for more.
			if (count > 0 && held < 0 && in.available() <= 0)
				break;
			int b = read();
			if (b < 0)
				return count == 0 ? -1 : count;
			buffer[offset + count++] = (byte) b;
		}
		return count;
	}

	@Override
	public int available() throws IOException
	{
		return in.available() + (held >= 0 ? 1 : 0);
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
