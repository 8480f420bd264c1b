package QualaRex;

/**
 * Base of the small value classes that hand out copies of themselves: clone makes a field-by-field
 * copy.
 */
public class ObjectBase implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
