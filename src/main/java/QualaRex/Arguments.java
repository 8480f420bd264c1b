package QualaRex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The parameter view of an item that operations read their inputs from and write their outputs
 * to: each parameter is an attribute of the wrapped AttributeItem, each header an extra attribute.
 */
public class Arguments implements ColumnMetadata
{
	private AttributeItem item;
	private boolean output = false;
	private boolean editable = true;
	private boolean buffered = false;
	private boolean escapeNames = false;
	private boolean includeRoot = true;

	public Arguments(AttributeItem item)
	{
		this.item = (item == null) ? new AttributeItem() : item;
	}

	public Arguments(AttributeItem item, boolean editable)
	{
		this(item);
		this.editable = editable;
	}

	public AttributeItem getItem()
	{
		return item;
	}

	public AttributeItem getAttributes()
	{
		return item;
	}

	public AttributeItem getSource()
	{
		return item;
	}

	public boolean isOutput()
	{
		return output;
	}

	public void setOutput(boolean value)
	{
		output = value;
	}

	public void setBuffered(boolean value)
	{
		buffered = value;
	}

	public boolean isBuffered()
	{
		return buffered;
	}

	public void setEditable(boolean value)
	{
		editable = value;
	}

	public void setEscapeNames(boolean value)
	{
		escapeNames = value;
	}

	public void setIncludeRoot(boolean value)
	{
		includeRoot = value;
	}

	public boolean isIncludeRoot()
	{
		return includeRoot;
	}

	public void setCaseInsensitive(boolean value)
	{
		try
		{
			item.setPresent(!value);
		}
		catch (FunctionException e)
		{
			// an item that already holds attributes keeps its case rule
		}
	}

	/**
	 * Map mode: the item keeps its values in one list, and getMap gives each name's index in it.
	 */
	public void setEnabled(boolean value)
	{
		item.setHashBased(value);
	}

	public boolean isEnabled()
	{
		return item.isHashBased();
	}

	/**
	 * With escaping on, characters that an attribute name can not hold become '_'.
	 */
	private String escape(String name)
	{
		if (!escapeNames || name == null)
			return name;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '#' || c == '@' || c == '*')
				sb.append(c);
			else
				sb.append('_');
		}
		return sb.toString();
	}

	private void checkEditable(String name) throws FunctionException
	{
		if (!editable)
			throw new FunctionException("rsb:item", "The item is read-only; '" + name + "' can not be changed.");
	}

	// values

	public String getValue(String name) throws FunctionException
	{
		return item.getAttribute(name);
	}

	/**
	 * The value at the index, counted from 0 as the callers do (the item counts from 1).
	 */
	public String getValue(String name, int index) throws FunctionException
	{
		return item.getAttributeAt(name, index + 1);
	}

	public int getInt(String name) throws FunctionException
	{
		String v = getValue(name);
		if (v == null || v.trim().length() == 0)
			return 0;
		try
		{
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			throw new FunctionException("rsb:item", "The value of '" + name + "' is not an integer: " + v + ".");
		}
	}

	public void setField(String name, String value) throws FunctionException
	{
		checkEditable(name);
		item.setAttribute(escape(name), value);
	}

	public void setValue(String name, String value) throws FunctionException
	{
		setField(name, value);
	}

	public void setIndexedField(String name, String value, int index) throws FunctionException
	{
		setField(name + "#" + (index + 1), value);
	}

	/**
	 * Loads an info document (rsb:info ...) into the item as info:* attributes.
	 */
	public void load(String info) throws FunctionException
	{
		OperationInfo operation = new OperationInfo("info");
		operation.parseString(info);
		operation.saveInfo(item);
	}

	/**
	 * Adds the other item as a child item, whose attributes are read through this one.
	 */
	public void addItem(Arguments other)
	{
		item.addChild(other.item);
	}

	public void remove(String name) throws FunctionException
	{
		checkEditable(name);
		item.resetAttribute(escape(name));
	}

	/**
	 * Reads unprefixed names also under the given prefix (the base object of the operation).
	 */
	public void mount(String prefix) throws FunctionException
	{
		item.addValue(prefix);
	}

	// ColumnMetadata

	public String getHeader(String name)
	{
		return item.getExtraAttribute(name);
	}

	public void setHeader(String name, String value) throws FunctionException
	{
		item.putExtraAttribute(name, value);
	}

	/**
	 * Adds one more value to the attribute (the row builders call it once per value).
	 */
	public void addHeader(String name, String value) throws FunctionException
	{
		item.setAttribute(name + "#", value);
	}

	public String getParameter(String name) throws FunctionException
	{
		return getValue(name);
	}

	public String getParameterAt(String name, int index) throws FunctionException
	{
		return getValue(name, index);
	}

	public int getIntParameter(String name) throws FunctionException
	{
		return getInt(name);
	}

	public String[] getNames()
	{
		try
		{
			HashMap map = item.getAttributeMap();
			String[] names = new String[map.size()];
			int i = 0;
			for (Iterator it = map.keySet().iterator(); it.hasNext();)
				names[i++] = (String) it.next();
			return names;
		}
		catch (FunctionException e)
		{
			return new String[0];
		}
	}

	public String[] getValues(String name)
	{
		Vector v = item.lookupValues(name, false);
		if (v == null)
			return new String[0];
		String[] values = new String[v.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (v.elementAt(i) == null) ? null : v.elementAt(i).toString();
		return values;
	}

	public void setParameter(String name, String value) throws FunctionException
	{
		setField(name, value);
	}

	public void setParameterAt(String name, String value, int index) throws FunctionException
	{
		setIndexedField(name, value, index);
	}

	public void removeParameter(String name) throws FunctionException
	{
		remove(name);
	}

	public void copyFrom(ColumnMetadata other) throws FunctionException
	{
		if (other instanceof Arguments)
			item.assignFrom(((Arguments) other).item, false);
		else if (other != null)
		{
			String[] names = other.getNames();
			for (int i = 0; i < names.length; i++)
				item.setValueList(names[i], new Vector(java.util.Arrays.asList(other.getValues(names[i]))));
		}
	}

	public HashMap getMap() throws FunctionException
	{
		return item.getKeyIndex();
	}

	public void setMap(HashMap map) throws FunctionException
	{
		item.setKeyIndex(map);
	}

	public int getCount(String name) throws FunctionException
	{
		return item.countValues(name, false);
	}

	/**
	 * The values of a map-mode item, by index.
	 */
	public Vector getList() throws FunctionException
	{
		return item.getRawValues();
	}

	public void setList(Vector list) throws FunctionException
	{
		item.setRawValues(list);
	}

	public void setValues(String name, Vector values) throws FunctionException
	{
		checkEditable(name);
		item.setValueList(escape(name), values);
	}

	/**
	 * The first value of the attribute at the position.
	 */
	public String getLine(int index) throws FunctionException
	{
		return item.getValueByIndex(index);
	}

	/**
	 * Value number valueIndex of the attribute at the position.
	 */
	public String getRange(int index, int valueIndex) throws FunctionException
	{
		return item.getValueByIndex(index, valueIndex);
	}

	/**
	 * The number of values of the attribute at the position.
	 */
	public int getLength(int index) throws FunctionException
	{
		return item.countValuesAt(index);
	}
}
