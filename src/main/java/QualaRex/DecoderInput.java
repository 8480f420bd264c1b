package QualaRex;

import java.io.InputStream;

/**
 * An input stream over a byte array that can be given more data with setInput; once the data
 * given so far is used up, read reports the end of the stream until more is set.
 */
class DecoderInput extends InputStream
{
	private byte[] data;
	private int pos = 0;

	public DecoderInput(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Appends data to what is still unread.
	 */
	public void setInput(byte[] input, int offset, int length)
	{
		byte[] merged = new byte[data.length - pos + length];
		System.arraycopy(data, pos, merged, 0, data.length - pos);
		System.arraycopy(input, offset, merged, data.length - pos, length);
		data = merged;
		pos = 0;
	}

	@Override
	public int read()
	{
		return pos < data.length ? data[pos++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len)
	{
		if (pos >= data.length)
		{
			return -1;
		}
		int n = Math.min(len, data.length - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public int available()
	{
		return data.length - pos;
	}
}
