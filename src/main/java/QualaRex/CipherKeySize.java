package QualaRex;

/**
 * A range of legal key or block sizes in bits: minimum to maximum in steps; a step of 0 means
 * the single size minimum.
 */
public class CipherKeySize
{
	private int minimum;
	private int maximum;
	private int step;

	public CipherKeySize(int minimum, int maximum, int step)
	{
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	public int getMin()
	{
		return minimum;
	}

	public int getMax()
	{
		return maximum;
	}

	public int getStep()
	{
		return step;
	}
}
