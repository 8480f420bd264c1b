package QualaRex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The keyed backing of an AttributeItem in map mode: the attribute values of RsbItem2 plus a key
 * index, name to position (Integer) of its value in getValues(). getAttributes / setAttributes
 * give and take that key index, so the items of one table can share it.
 */
public class RsbItem extends RsbItem2
{
	private HashMap keyIndex = new HashMap();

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

	private HashMap stored()
	{
		return super.getAttributes();
	}

	private void track(String key)
	{
		if (key != null && !keyIndex.containsKey(key))
			keyIndex.put(key, Integer.valueOf(keyIndex.size()));
	}

	private void sync()
	{
		// add the keys set through the base methods; a key keeps its position once given
		for (Object k : stored().keySet())
			track((String) k);
	}

	private String keyAt(int index)
	{
		for (Iterator it = keyIndex.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			if (Integer.valueOf(index).equals(keyIndex.get(key)))
				return (String) key;
		}
		return null;
	}

	/**
	 * The key index: name to position.
	 */
	public HashMap getAttributes()
	{
		sync();
		return keyIndex;
	}

	public void setAttributes(HashMap keyIndex)
	{
		this.keyIndex = (keyIndex == null) ? new HashMap() : keyIndex;
	}

	public void mergeItem(RsbItem other) throws FunctionException
	{
		if (other == null)
			return;
		other.sync();
		for (int i = 0; i < other.keyIndex.size(); i++)
		{
			String key = other.keyAt(i);
			Vector values = (Vector) other.stored().get(key);
			if (values != null)
				putValues(key, new Vector(values));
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
		Integer index = (Integer) keyIndex.get(key);
		return (index == null) ? -1 : index.intValue();
	}

	/**
	 * The value of every key at its position: the single string, the value list when it holds
	 * several, or null.
	 */
	public Vector getValues()
	{
		sync();
		Vector values = new Vector();
		values.setSize(keyIndex.size());
		for (Iterator it = keyIndex.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			int index = ((Integer) keyIndex.get(key)).intValue();
			if (index >= values.size())
				values.setSize(index + 1);
			values.setElementAt(valueOf(key), index);
		}
		return values;
	}

	/**
	 * Replaces the values by position; keys without a value in the given list are removed.
	 */
	public void setValues(Vector values)
	{
		sync();
		for (Iterator it = keyIndex.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			int index = ((Integer) keyIndex.get(key)).intValue();
			Object value = (values != null && index < values.size()) ? values.elementAt(index) : null;
			if (value == null)
				stored().remove(key);
			else
				putValues(key, toVector(value));
		}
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

	private Object valueOf(String key)
	{
		Vector v = (key == null) ? null : (Vector) stored().get(key);
		if (v == null)
			return null;
		return v.size() == 1 ? v.elementAt(0) : v;
	}

	/**
	 * The value at the position: the single string, or the value list when it holds several.
	 */
	public Object getValueAt(int index)
	{
		sync();
		return valueOf(keyAt(index));
	}

	/**
	 * Value number ai (0 based) of the key at the position.
	 */
	public String getStringAt(int index, int ai)
	{
		sync();
		String key = keyAt(index);
		Vector v = (key == null) ? null : (Vector) stored().get(key);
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
