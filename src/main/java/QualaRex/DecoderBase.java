package QualaRex;

/**
 * Base of the decompression engines an InflaterStream drives: compressed bytes go in through
 * setInput and decompressed bytes come out of inflate. Engines that decode bit by bit implement
 * decode, reading from input and writing into window; engines that hand the work to another
 * inflater replace the public methods instead.
 */
abstract class DecoderBase
{
	protected int state = 0;
	protected BitInputBuffer input = new BitInputBuffer();
	protected SlidingWindow2 window = null;
	/**
	 * Set once the end of the compressed data has been decoded.
	 */
	protected boolean ended = false;
	/**
	 * Set when the caller has no more input to give.
	 */
	protected boolean inputComplete = false;
	/**
	 * Set when decode could not go on with the input given so far.
	 */
	private boolean starved = false;

	/**
	 * Decodes as much as the input and the free window space allow.
	 *
	 * @return true if anything was decoded, false if more input is needed or the data has ended.
	 */
	protected abstract boolean decode();

	public void setInput(byte[] b, int off, int len)
	{
		// The input keeps the array it is given, and the caller reuses its own.
		input.appendInput(java.util.Arrays.copyOfRange(b, off, off + len), 0, len);
		starved = false;
	}

	/**
	 * Returns up to len decompressed bytes; 0 means more input is needed or the data has ended.
	 */
	public int inflate(byte[] b, int off, int len)
	{
		int total = 0;
		while (total < len)
		{
			if (window != null && window.available() > 0)
			{
				total += window.drainTo(b, off + total, len - total);
				continue;
			}
			if (ended)
			{
				break;
			}
			if (!decode())
			{
				starved = !ended;
				if (window == null || window.available() == 0)
				{
					break;
				}
			}
		}
		return total;
	}

	public boolean finished()
	{
		return ended && (window == null || window.available() == 0);
	}

	public boolean needsInput()
	{
		return !ended && starved;
	}

	public int getRemaining()
	{
		return input.available();
	}

	/**
	 * Returns the input bytes not used by the compressed data, such as a trailer that follows it.
	 */
	public byte[] getRemainingInput()
	{
		input.alignToByte();
		byte[] rest = new byte[input.available()];
		input.readBytes(rest, 0, rest.length);
		return rest;
	}

	/**
	 * Tells the engine that no more input follows.
	 */
	public void endInput()
	{
		inputComplete = true;
		starved = false;
	}

	public void reset()
	{
		state = 0;
		input = new BitInputBuffer();
		ended = false;
		inputComplete = false;
		starved = false;
	}
}
