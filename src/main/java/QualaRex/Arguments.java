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
	private boolean enabled = true;
	private boolean editable = true;
	private boolean buffered = false;
	private boolean escapeNames = false;
	private boolean includeRoot = true;

	public Arguments(AttributeItem item)
	{
		this.item = (item == null) ? new AttributeItem() : item;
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
		catch (RsbException e)
		{
			// an item that already holds attributes keeps its case rule
		}
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	public boolean isEnabled()
	{
		return enabled;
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

	private void checkEditable(String name) throws RsbException
	{
		if (!editable)
			throw new RsbException("rsb:item", "The item is read-only; '" + name + "' can not be changed.");
	}

	// values

	public String getValue(String name) throws RsbException
	{
		return item.getAttribute(name);
	}

	public String getValue(String name, int index) throws RsbException
	{
		return item.getAttributeAt(name, index);
	}

	public int getInt(String name) throws RsbException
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
			throw new RsbException("rsb:item", "The value of '" + name + "' is not an integer: " + v + ".");
		}
	}

	public void setField(String name, String value) throws RsbException
	{
		checkEditable(name);
		item.setAttribute(escape(name), value);
	}

	public void setValue(String name, String value) throws RsbException
	{
		setField(name, value);
	}

	public void setIndexedField(String name, String value, int index) throws RsbException
	{
		setField(name + "#" + index, value);
	}

	public void remove(String name) throws RsbException
	{
		checkEditable(name);
		item.resetAttribute(name);
	}

	/**
	 * Reads unprefixed names also under the given prefix (the base object of the operation).
	 */
	public void mount(String prefix) throws RsbException
	{
		item.addValue(prefix);
	}

	// ColumnMetadata

	public String getHeader(String name)
	{
		return item.getExtraAttribute(name);
	}

	public void setHeader(String name, String value) throws RsbException
	{
		item.putExtraAttribute(name, value);
	}

	public void addHeader(String name, String value) throws RsbException
	{
		String old = item.getExtraAttribute(name);
		item.putExtraAttribute(name, old == null ? value : old + "," + value);
	}

	public String getParameter(String name) throws RsbException
	{
		return getValue(name);
	}

	public String getParameterAt(String name, int index) throws RsbException
	{
		return getValue(name, index);
	}

	public int getIntParameter(String name) throws RsbException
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
		catch (RsbException e)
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

	public void setParameter(String name, String value) throws RsbException
	{
		setField(name, value);
	}

	public void setParameterAt(String name, String value, int index) throws RsbException
	{
		setIndexedField(name, value, index);
	}

	public void removeParameter(String name) throws RsbException
	{
		remove(name);
	}

	public void copyFrom(ColumnMetadata other) throws RsbException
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

	public HashMap getMap() throws RsbException
	{
		return item.getAttributeMap();
	}

	public void setMap(HashMap map) throws RsbException
	{
		item.setAttributeMap(map);
	}

	public int getCount(String name) throws RsbException
	{
		return item.countValues(name, false);
	}

	/**
	 * The child items.
	 */
	public Vector getList() throws RsbException
	{
		return item.getChildList();
	}

	public void setList(Vector list) throws RsbException
	{
		item.replaceChildren(list);
	}

	public void setValues(String name, Vector values) throws RsbException
	{
		checkEditable(name);
		item.setValueList(escape(name), values);
	}

	/**
	 * The first value of the attribute at the position.
	 */
	public String getLine(int index) throws RsbException
	{
		return item.getValueByIndex(index);
	}

	/**
	 * Value number valueIndex of the attribute at the position.
	 */
	public String getRange(int index, int valueIndex) throws RsbException
	{
		return item.getValueByIndex(index, valueIndex);
	}

	/**
	 * The number of values of the attribute at the position.
	 */
	public int getLength(int index) throws RsbException
	{
		return item.countValuesAt(index);
	}
}
