package QualaRex;

/**
 * A range of legal key or block sizes in bits, under the names the RSA helpers read.
 */
public class BlindingParams extends KeySizeRange
{
	public BlindingParams(int minimum, int maximum, int step)
	{
		super(minimum, maximum, step);
	}

	public int minimum()
	{
		return getMinimum();
	}

	public int maximum()
	{
		return getMaximum();
	}

	public int step()
	{
		return getStep();
	}
}
