/*
 * Stores parameters as lists of strings keyed by lower-cased name, so lookups ignore case, and a
 * position picks one value in a name's list. Setting at a position inside the list replaces that
 * value, and any other position appends. Apart from addHeader, which appends a value, the header,
 * map, list, line, range and enabled members either return a fixed value, do nothing or throw
 * FunctionException.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

class MultiValueItem implements ColumnMetadata
{
	private Hashtable<String, Vector<String>> values = new Hashtable();

	@Override
	public String getHeader(String pEntry)
	{
		return null;
	}

	@Override
	public void setHeader(String pEntry, String pVal) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public String getParameter(String pVal) throws FunctionException
	{
		return getParameterAt(pVal, 0);
	}

	@Override
	public String getParameterAt(String pParam, int pPosition) throws FunctionException
	{
		// Returns "" both for an unknown name and for a name whose list is empty; a position
		// outside a non-empty list makes Vector.get throw ArrayIndexOutOfBoundsException.
		String param = pParam.toLowerCase();
		if (values.containsKey(param))
		{
			Vector vals = values.get(param);
			if (vals != null && vals.size() > 0)
			{
				return (String) vals.get(pPosition);
			}
		}
		return "";
	}

	@Override
	public int getIntParameter(String pVal) throws FunctionException
	{
		// Ignores its argument and returns how many distinct names are stored.
		return values.size();
	}

	@Override
	public String[] getNames()
	{
		Vector vals = new Vector();
		// Order follows the Hashtable's key enumeration, which need not match insertion order.
		Enumeration<String> keys = values.keys();
		while (keys.hasMoreElements())
		{
			vals.add(keys.nextElement());
		}
		return (String[]) vals.toArray(new String[0]);
	}

	@Override
	public String[] getValues(String pName)
	{
		Vector vals = values.get(pName.toLowerCase());
		return vals == null ? new String[0] : (String[]) vals.toArray(new String[0]);
	}

	@Override
	public void setParameter(String pParam, String pVal) throws FunctionException
	{
		setParameterAt(pParam, pVal, 0);
	}

	@Override
	public void addHeader(String pParam, String pVal) throws FunctionException
	{
		// Uses a negative position so the value is always appended to this key's list.
		setParameterAt(pParam, pVal, -1);
	}

	@Override
	public void setParameterAt(String pParam, String pVal, int pPosition) throws FunctionException
	{
		String param = pParam.toLowerCase();
		Vector vals = null;
		if (values.containsKey(param))
		{
			vals = values.get(param);
		}

		if (vals == null)
		{
			vals = new Vector();
			values.put(param, vals);
		}
		// For example, with the list [a], position 0 replaces a, while position 1, 5 or -1 appends
		// b, giving [a, b].
		if (pPosition > -1 && pPosition < vals.size())
		{
			vals.set(pPosition, pVal);
		}
		else
		{
			vals.add(pVal);
		}
	}

	@Override
	public void removeParameter(String pParam) throws FunctionException
	{
		// Removes only pParam and its values.
		values.remove(pParam.toLowerCase());
	}

	@Override
	public void copyFrom(ColumnMetadata pAcc) throws FunctionException
	{
		// Clears before the cast, so another ColumnMetadata type leaves this item empty when the
		// cast throws; null also leaves it empty.
		values.clear();
		MultiValueItem source = (MultiValueItem) pAcc;
		if (source != null)
		{
			Enumeration<String> keys = source.values.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				Vector vals = source.values.get(key);
				// Each list is copied into a new Vector, so later changes to one item's lists do
				// not reach the other, while the strings are shared.
				values.put(key, new Vector(vals));
			}
		}
	}

	@Override
	public void setEnabled(boolean pVal)
	{
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public HashMap getMap() throws FunctionException
	{
		return null;
	}

	@Override
	public void setMap(HashMap pMap) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");

	}

	@Override
	public int getCount(String pRef) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public Vector getList() throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public void setList(Vector pList) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public void setValues(String pKey, Vector pValues) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public String getLine(int pIdx) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public String getRange(int pFrom, int pTo) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

	@Override
	public int getLength(int pOffset) throws FunctionException
	{
		throw new FunctionException("MySqlDataItem", "Not supported.");
	}

}
