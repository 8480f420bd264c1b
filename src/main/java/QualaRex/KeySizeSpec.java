package QualaRex;

/**
 * A range of legal key or block sizes in bits: minimum to maximum in steps; a step of 0 means
 * the single size minimum.
 */
public class KeySizeSpec
{
	private int minimum;
	private int maximum;
	private int step;

	public KeySizeSpec(int minimum, int maximum, int step)
	{
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getStep()
	{
		return step;
	}
}
