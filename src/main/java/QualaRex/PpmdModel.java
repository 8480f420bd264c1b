package QualaRex;

/**
 * The PPMd variant I (revision 1) model of zip method 98.
 * NOT IMPLEMENTED YET: the model refuses to start, so a PPMd entry fails with a clear error
 * instead of returning wrong data. The members are the ones PpmdDecoder calls.
 */
class PpmdModel
{
	public PpmdModel(int order, int allocSize)
	{
		throw new ErrorUtil(199, "PPMd compression (zip method 98) is not supported.");
	}

	public boolean allocate(long memorySize)
	{
		return false;
	}

	public void restart(int method)
	{
	}

	/**
	 * @return 1 at the end of the data, 0 or 2 when more input is needed.
	 */
	public int decode(BitInputBuffer input, SlidingWindow2 output)
	{
		return 2;
	}
}
