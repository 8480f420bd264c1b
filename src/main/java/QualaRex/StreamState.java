package QualaRex;

/**
 * The compressed output of a compressor: a bit buffer that is open until finish pads the last
 * byte and closes it.
 */
class StreamState extends BitBuffer
{
	private boolean open = true;

	public boolean isOpen()
	{
		return open;
	}

	/**
	 * Flushes the pending bits to a whole byte and closes the output.
	 */
	public void finish()
	{
		flushBits();
		open = false;
	}

	@Override
	public void reset()
	{
		super.reset();
		bitBuffer = 0;
		open = true;
	}
}
