package QualaRex;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data (RFC 1951) with java.util.zip.Inflater.
 */
class InflaterEngine extends DecoderBase
{
	private boolean noWrap = true;
	private Inflater inflater = new Inflater(true);
	private byte[] lastInput = new byte[0];
	private int lastEnd = 0;

	/**
	 * With noWrap false the input is expected in zlib format (RFC 1950) instead of raw deflate.
	 */
	public void setNoWrap(boolean noWrap)
	{
		this.noWrap = noWrap;
		inflater.end();
		inflater = new Inflater(noWrap);
	}

	@Override
	protected boolean decode()
	{
		return false;
	}

	@Override
	public void setInput(byte[] b, int off, int len)
	{
		inflater.setInput(b, off, len);
		lastInput = b;
		lastEnd = off + len;
	}

	@Override
	public int inflate(byte[] b, int off, int len)
	{
		try
		{
			return inflater.inflate(b, off, len);
		}
		catch (DataFormatException ex)
		{
			throw new ErrorUtil(101, "Error decoding compressed data: " + ex.getMessage());
		}
	}

	@Override
	public boolean finished()
	{
		return inflater.finished();
	}

	@Override
	public boolean needsInput()
	{
		return inflater.needsInput();
	}

	@Override
	public int getRemaining()
	{
		return inflater.getRemaining();
	}

	@Override
	public byte[] getRemainingInput()
	{
		// The bytes the inflater has not used are the last ones of the latest input buffer.
		int n = inflater.getRemaining();
		byte[] rest = new byte[n];
		System.arraycopy(lastInput, lastEnd - n, rest, 0, n);
		return rest;
	}

	@Override
	public void reset()
	{
		super.reset();
		inflater.reset();
	}
}
