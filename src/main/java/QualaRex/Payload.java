package QualaRex;

/**
 * Cloneable base of small value holders (namespace mappings, named blobs, text entries); equality
 * and hashing are those of Object.
 */
public class Payload implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
