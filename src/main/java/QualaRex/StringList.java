package QualaRex;

import java.util.Vector;

/**
 * Holds a list of strings.
 *
 */
public class StringList
{

	/**
	 * May hold null entries. getValue reports them as "".
	 */
	private Vector values = new Vector();


	/**
	 * Return the value at the specified position.
	 * An empty string is returned if the item is null or the index is invalid.
	 */
	public String getValue(int index)
	{
		// Out-of-range indexes and null entries both read as "", so callers cannot tell them apart
		// from a stored empty string.
		if (index < 0 || index >= values.size())
			return "";

		else if (values.elementAt(index) == null)
			return "";

		else
			return values.elementAt(index).toString();

	}


	/**
	 * Append a value to the string list.
	 * Always returns 0.
	 */
	public int addValue(String value)
	{
		values.addElement(value);
		// The return value carries no information.
		return 0;
	}


	/**
	 * Return the current count of items in the string list.
	 */
	public int size()
	{
		return values.size();
	}


	/**
	 * Delete the entire list and reset the size to zero.
	 */
	public void clear()
	{
		// Discards every element, leaving size at 0.
		values.setSize(0);
	}

}
