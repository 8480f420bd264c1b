package QualaRex;

class PpmdDecoder extends DecoderBase
{
	protected static final int STATE_START = 0;
	protected static final int STATE_READY = 1;
	protected static final int STATE_DONE = 2;

	protected static final int MAX_ORDER = 16;
	protected static final int MIN_ORDER = 1;
	protected static final int MAX_MEMORY_SIZE = 256;

	protected static final int STATE_RESET = 14;

	private PpmdModel model;
	private long memorySize = 0;

	/**
	 * Constructs a new decoder.
	 * 
	 * @param mem
	 *            the amount of memory for the model.
	 */
	public PpmdDecoder(long mem)
	{
		memorySize = mem;
		window = new SlidingWindow2(65536);
	}

	@Override
	protected boolean decode()
	{
		try
		{
			switch (state)
			{
			/*
			 * Setup the model, then go on to decompress the first data.
			 */
			case STATE_START:
			{
				// The low four bits give the order minus one, the next eight bits the allocation
				// size minus one; flags 0x0125 yields order 6 and size 19.
				int flags = input.readBits(16);
				int order = (flags & 0x0F) + 1;
				int allocSize = ((flags >> 4) & 0xFF) + 1;

				// Order 1 is rejected here even though MIN_ORDER is 1, so a low nibble of zero
				// fails.
				if ((order < 2) || (order > MAX_ORDER))
				{
					throw new ErrorUtil(101, "Bad model order.");
				}

				if ((allocSize < 1) || (allocSize > MAX_MEMORY_SIZE))
				{
					throw new ErrorUtil(101, "Bad allocation size.");
				}

				model = new PpmdModel(order, allocSize);

				// Two is taken off the configured memory before allocating the model.
				if (!model.allocate(memorySize - 2))
				{
					throw new ErrorUtil(153, "Memory allocation for PPMd failed!");
				}
				// The top four bits tell how the model recovers when its memory is used up.
				model.restart(flags >> 12);

				state = STATE_READY;
				break;
			}

			/*
			 * The model is already set up; the decompression follows
			 * below.
			 */
			case STATE_READY:
				break;

			/*
			 * Effectively ignore the inputs; the decoder is finished.
			 */
			case 7:
				return false;

			case STATE_RESET:
				// A reset restarts the model, then decodes as in the ready state.
				model.restart(0);
				state = STATE_READY;
				break;

			default:
				throw new ErrorUtil(199, "End of case statement!");
			}

			// Only result 1 ends the stream; every other result leaves the state unchanged for
			// another call.
			switch (model.decode(input, window))
			{
			case 0:
				return false;

			case 1:
				state = 7;
				ended = true;
				return true;

			case 2:
				return false;

			default:
				return false;
			}
		}
		catch (ErrorUtil ex)
		{
			// Code 130 is swallowed and reported as "no progress" instead of propagating.
			if (ex.getCode() == 130)
				return false;
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ErrorUtil(101, "Error decoding compressed data.");
		}
	}

	@Override
	public void reset()
	{
		state = STATE_RESET;
	}
}
