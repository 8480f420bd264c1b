package QualaRex;

/**
 * A six-unit record in a page source, at offset: its type code (unit 0), its length (unit 1) and
 * the position of the next record (units 2 to 5, low unit first); position 0 means none.
 */
class PageBuffer
{
	private PageSource source;
	public int offset;

	public PageBuffer(PageSource source, int offset)
	{
		this.source = source;
		this.offset = offset;
	}

	private int unit(int at)
	{
		return source.charAt(offset + at) & 0xFF;
	}

	private void setUnit(int at, int value)
	{
		source.setCharAt(offset + at, (char) (value & 0xFF));
	}

	public short getTypeCode()
	{
		return (short) unit(0);
	}

	public void setTypeCode(short value)
	{
		setUnit(0, value);
	}

	public short getLength()
	{
		return (short) unit(1);
	}

	public void setLength(short value)
	{
		setUnit(1, value);
	}

	public CharCursor getNext()
	{
		int position = unit(2) | (unit(3) << 8) | (unit(4) << 16) | (unit(5) << 24);
		return position == 0 ? null : new CharCursor(source, position);
	}

	public void setNext(CharCursor next)
	{
		int position = next == null ? 0 : next.index;
		for (int i = 0; i < 4; i++)
			setUnit(2 + i, position >>> (8 * i));
	}

	// The record read field by field, in the order ColumnInfo2 keeps them.

	public CharCursor readType()
	{
		return getNext();
	}

	public short readLength()
	{
		return getTypeCode();
	}

	public short readScale()
	{
		return getLength();
	}
}
