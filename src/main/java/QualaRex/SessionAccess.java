package QualaRex;

/**
 * The attributes of the web session a request belongs to.
 */
interface SessionAccess
{
	String[] getAttributeNames();

	String getAttribute(String name);

	void setAttribute(String name, String value);
}
