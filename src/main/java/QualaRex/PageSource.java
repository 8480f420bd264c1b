package QualaRex;

/**
 * A page of storage units that cursors and records address by position. A unit holds one byte;
 * wider values are kept low byte first.
 */
class PageSource
{
	private char[] units;

	public PageSource(int size)
	{
		units = new char[size];
	}

	public char charAt(int index)
	{
		return units[index];
	}

	public void setCharAt(int index, char value)
	{
		units[index] = value;
	}

	public long readLong(int offset)
	{
		long value = 0;
		for (int i = 7; i >= 0; i--)
			value = (value << 8) | (units[offset + i] & 0xFF);
		return value;
	}

	public void writeLong(int offset, long value)
	{
		for (int i = 0; i < 8; i++)
			units[offset + i] = (char) ((value >>> (8 * i)) & 0xFF);
	}
}
