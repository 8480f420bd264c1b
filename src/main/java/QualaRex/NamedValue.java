package QualaRex;

/**
 * A name and value pair with its owner.
 */
class NamedValue
{
	/**
	 * key and value start as empty strings, and parent as null.
	 */
	String key = "";

	String value = "";

	BaseRucAdapter parent = null;
}
