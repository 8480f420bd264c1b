package QualaRex;

import java.util.HashMap;
import java.util.Vector;

/**
 * Gives named access to parameters and headers that can hold several values, addressed by name and
 * index, plus an enabled flag and bulk map and list views.
 */
public interface ColumnMetadata
{
	public String getHeader(String name);

	public void setHeader(String name, String value) throws RsbException;

	public String getParameter(String paramName) throws RsbException;

	/**
	 * Reads one value of a parameter that holds several, chosen by index.
	 */
	public String getParameterAt(String paramName, int index) throws RsbException;

	public int getIntParameter(String paramName) throws RsbException;

	public String [] getNames();

	public String [] getValues(String paramName);

	public void setParameter(String paramName, String value) throws RsbException;

	public void setParameterAt(String paramName, String value, int index) throws RsbException;

	public void removeParameter(String paramName) throws RsbException;

	/**
	 * Replaces this object's contents with the contents of the given one.
	 */
	public void copyFrom(ColumnMetadata value) throws RsbException;

	public void setEnabled(boolean value);

	public boolean isEnabled();

	public HashMap getMap() throws RsbException;

	public void setMap(HashMap value) throws RsbException;

	public int getCount(String paramName) throws RsbException;

	public Vector getList() throws RsbException;

	public void setList(Vector value) throws RsbException;

	public void addHeader(final String name, final String value) throws RsbException;

	public void setValues(final String paramName, final Vector values) throws RsbException;
	/**
	 * getLine, getRange and getLength work on the stored content by line index or by character
	 * offset and count.
	 */
	public String getLine(final int index) throws RsbException;

	public String getRange(final int offset, final int count) throws RsbException;

	public int getLength(final int index) throws RsbException;
}
