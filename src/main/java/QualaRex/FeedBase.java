package QualaRex;

/**
 * Base of the small value classes that can be copied with clone (feeds, cookies, configuration
 * items, buffers ...).
 */
public abstract class FeedBase implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
