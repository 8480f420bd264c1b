package QualaRex;

import java.io.IOException;

/**
 * An engine that reads its compressed input itself, from the stream registered with it, instead
 * of having it pushed with setInput.
 */
abstract class StreamManager extends DecoderBase
{
	protected InflaterStream stream = null;

	public void register(InflaterStream stream)
	{
		this.stream = stream;
	}

	/**
	 * Reads the next compressed byte: first what was pushed with setInput, then from the
	 * registered stream.
	 *
	 * @return the byte, or -1 at the end of the input.
	 */
	protected int readInput()
	{
		if (input.available() > 0)
		{
			return input.readBitsUnchecked(8);
		}
		try
		{
			int b = stream.input.read();
			if (b >= 0)
			{
				stream.bytesRead++;
			}
			return b;
		}
		catch (IOException ex)
		{
			throw new ErrorUtil(ex);
		}
	}

	@Override
	public boolean needsInput()
	{
		return false;
	}
}
