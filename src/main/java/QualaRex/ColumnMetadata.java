/*
 * Declares a store of named parameters that each hold one or more string values, plus named
 * headers, an enabled flag, whole-store views as a HashMap or Vector, copying from another store,
 * and reads by line index, offset range and length. Implementations supply the abstract members.
 * The default methods are alternate names that forward unchanged to getParameter, getParameterAt,
 * getCount, setParameter and setParameterAt. findNames filters getNames with a wildcard pattern.
 */
package QualaRex;

import java.util.HashMap;
import java.util.Vector;

public interface ColumnMetadata
{
	public String getHeader(String name);

	public void setHeader(String name, String value) throws FunctionException;

	public String getParameter(String paramName) throws FunctionException;

	public String getParameterAt(String paramName, int index) throws FunctionException;

	public int getIntParameter(String paramName) throws FunctionException;

	public String [] getNames();

	public String [] getValues(String paramName);

	public void setParameter(String paramName, String value) throws FunctionException;

	public void setParameterAt(String paramName, String value, int index) throws FunctionException;

	public void removeParameter(String paramName) throws FunctionException;

	public void copyFrom(ColumnMetadata value) throws FunctionException;

	public void setEnabled(boolean value);

	public boolean isEnabled();

	public HashMap getMap() throws FunctionException;

	public void setMap(HashMap value) throws FunctionException;

	public int getCount(String paramName) throws FunctionException;

	public Vector getList() throws FunctionException;

	public void setList(Vector value) throws FunctionException;

	public void addHeader(final String name, final String value) throws FunctionException;

	public void setValues(final String paramName, final Vector values) throws FunctionException;
	public String getLine(final int index) throws FunctionException;

	public String getRange(final int offset, final int count) throws FunctionException;

	public int getLength(final int index) throws FunctionException;

	// The callers name the same accessors in other words too; these forward to the members above.

	default String get(String paramName) throws FunctionException
	{
		return getParameter(paramName);
	}

	default String getValue(String paramName) throws FunctionException
	{
		return getParameter(paramName);
	}

	default String getValue(String paramName, int index) throws FunctionException
	{
		return getParameterAt(paramName, index);
	}

	default String getValueAt(String paramName, int index) throws FunctionException
	{
		return getParameterAt(paramName, index);
	}

	default int getValueCount(String paramName) throws FunctionException
	{
		return getCount(paramName);
	}

	default void set(String paramName, String value) throws FunctionException
	{
		setParameter(paramName, value);
	}

	default void setValue(String paramName, String value) throws FunctionException
	{
		setParameter(paramName, value);
	}

	default void setValueAt(String paramName, String value, int index) throws FunctionException
	{
		setParameterAt(paramName, value, index);
	}

	/**
	 * The names that match the pattern, where * stands for any run of characters; case is ignored.
	 */
	default String[] findNames(String pattern)
	{
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Pattern.quote wraps the whole pattern in \Q...\E, and each * becomes \E.*\Q, which
		// closes the literal run, inserts .* and reopens it; (?i) makes the match ignore case. For
		// example col* becomes (?i)\Qcol\E.*\Q\E, which matches Column1 and COL but not MyCol.
		String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
		for (String name : getNames())
		{
			// String.matches requires the whole name to match, so a pattern without * selects only
			// that exact name, in any case.
			if (name.matches(regex)) names.add(name);
		}
		// Names keep the order getNames gave them; when nothing matches, the result is an empty
		// array.
		return names.toArray(new String[0]);
	}
}
