package QualaRex;

/**
 * A range of legal key or block sizes in bits: minimum to maximum in steps; a step of 0 means
 * the single size minimum.
 */
public class BlindingParams
{
	private int minimum;
	private int maximum;
	private int step;

	public BlindingParams(int minimum, int maximum, int step)
	{
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	public int minimum()
	{
		return minimum;
	}

	public int maximum()
	{
		return maximum;
	}

	public int step()
	{
		return step;
	}
}
