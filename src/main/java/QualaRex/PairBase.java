package QualaRex;

/**
 * Holds two objects as given, with no copying; subclasses read them through the fields.
 */
public class PairBase
{
	protected Object first;
	protected Object second;

	public PairBase(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
