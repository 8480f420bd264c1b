package QualaRex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The keyed backing of an AttributeItem: the attribute values of RsbItem2 plus a key index, so a
 * value can also be read by its position (the order the keys were first set in).
 */
public class RsbItem extends RsbItem2
{
	private Vector keys = new Vector();

	public RsbItem(boolean caseSensitive)
	{
		super(caseSensitive);
	}

	public static RsbItem copyOf(RsbItem source) throws FunctionException
	{
		if (source == null)
			return null;
		RsbItem copy = new RsbItem(source.isCaseSensitive());
		copy.mergeItem(source);
		return copy;
	}

	private void track(String key)
	{
		if (key != null && !keys.contains(key))
			keys.add(key);
	}

	private void sync()
	{
		// drop keys whose attribute is gone, add keys set through the base methods
		HashMap attributes = getAttributes();
		for (Iterator it = keys.iterator(); it.hasNext();)
			if (!attributes.containsKey(it.next()))
				it.remove();
		for (Object k : attributes.keySet())
			track((String) k);
	}

	public void mergeItem(RsbItem other) throws FunctionException
	{
		if (other == null)
			return;
		other.sync();
		for (int i = 0; i < other.keys.size(); i++)
		{
			String key = (String) other.keys.elementAt(i);
			putValues(key, new Vector((Vector) other.getAttributes().get(key)));
			track(key);
		}
	}

	public Vector getNamespaces()
	{
		return getSearchPrefixes();
	}

	public void setNamespaces(Vector namespaces)
	{
		setSearchPrefixes(namespaces);
	}

	public void addValue(String name, String value) throws FunctionException
	{
		addValidValue(name, value);
		sync();
	}

	public void removeKeys(Vector names) throws FunctionException
	{
		removeAttributes(names);
		sync();
	}

	/**
	 * The position of the key, or -1.
	 */
	public int getIndex(String key)
	{
		sync();
		return keys.indexOf(key);
	}

	/**
	 * The value list of every key, in key order.
	 */
	public Vector getValues()
	{
		sync();
		Vector values = new Vector();
		for (int i = 0; i < keys.size(); i++)
			values.add(getAttributes().get(keys.elementAt(i)));
		return values;
	}

	/**
	 * Replaces the values by position; keys beyond the given list are removed.
	 */
	public void setValues(Vector values)
	{
		sync();
		Vector names = new Vector();
		for (int i = 0; i < keys.size(); i++)
		{
			if (values != null && i < values.size())
				setObject((String) keys.elementAt(i), toVector(values.elementAt(i)));
			else
				names.add(keys.elementAt(i));
		}
		for (int i = 0; i < names.size(); i++)
			getAttributes().remove(names.elementAt(i));
		sync();
	}

	private static Vector toVector(Object value)
	{
		if (value instanceof Vector)
			return (Vector) value;
		Vector v = new Vector();
		if (value != null)
			v.add(value.toString());
		return v;
	}

	/**
	 * The value at the position: the single string, or the value list when it holds several.
	 */
	public Object getValueAt(int index)
	{
		sync();
		if (index < 0 || index >= keys.size())
			return null;
		Vector v = (Vector) getAttributes().get(keys.elementAt(index));
		if (v == null)
			return null;
		return v.size() == 1 ? v.elementAt(0) : v;
	}

	/**
	 * Value number ai (0 based) of the key at the position.
	 */
	public String getStringAt(int index, int ai)
	{
		sync();
		if (index < 0 || index >= keys.size())
			return null;
		Vector v = (Vector) getAttributes().get(keys.elementAt(index));
		if (v == null || ai < 0 || ai >= v.size())
			return null;
		return (String) v.elementAt(ai);
	}

	public Vector getValueList(String name)
	{
		return getValues(name);
	}

	public void filterByPrefix(ColumnDefinition def, HashMap result, boolean caseSensitive)
	{
		collectMatches(def, result, caseSensitive);
	}

	public boolean setValueChecked(String key, String value, boolean ignoreErrors) throws FunctionException
	{
		boolean set = setValue(key, value, ignoreErrors);
		sync();
		return set;
	}

	public void setStringValue(String name, String value)
	{
		replaceValue(name, value);
		track(name);
	}

	public void setObject(String key, Vector value)
	{
		putValues(key, value);
		track(key);
	}
}
