package QualaRex;

/**
 * Base of the small value classes that can be copied with clone (feeds, cookies, configuration
 * items, buffers ...).
 */
public abstract class FeedBase implements Cloneable
{
	/** The name this library goes by in its messages ("... is not available in Java."). */
	protected String getProductName()
	{
		return "Java";
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
