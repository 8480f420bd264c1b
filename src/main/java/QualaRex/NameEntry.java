package QualaRex;

import java.util.Vector;

/**
 * One option of a command line: its short name (-x), its long name (--name), whether a value
 * follows it, its help text, and the values a parse gave it.
 */
public class NameEntry
{
	private String shortName;
	private String longName;
	private String argName;
	private String description;
	private boolean takesValue;
	private boolean optionalValue;
	private Vector<String> values = new Vector<String>();

	/**
	 * Either name may be null, not both. optionalValue lets the option stand without the value it
	 * takes.
	 */
	public NameEntry(String shortName, String longName, String argName, boolean takesValue, boolean optionalValue, String description)
	{
		this.shortName = shortName;
		this.longName = longName;
		this.argName = argName;
		this.takesValue = takesValue;
		this.optionalValue = optionalValue;
		this.description = description;
	}

	/**
	 * The option as written on the command line: --name, or -x when it has no long name.
	 */
	public String getName()
	{
		return longName != null ? "--" + longName : "-" + shortName;
	}

	/**
	 * The short form (-x) of an option that has a long name too, else null.
	 */
	public String getAlias()
	{
		return longName != null && shortName != null ? "-" + shortName : null;
	}

	public String getSortKey()
	{
		return shortName != null ? shortName : longName;
	}

	public String getShortName()
	{
		return shortName;
	}

	public String getLongName()
	{
		return longName;
	}

	public boolean hasLongName()
	{
		return longName != null;
	}

	public boolean takesValue()
	{
		return takesValue;
	}

	public boolean takesArgument()
	{
		return takesValue;
	}

	public boolean allowsNoValue()
	{
		return optionalValue;
	}

	public boolean hasArgName()
	{
		return argName != null && argName.length() > 0;
	}

	public String getArgName()
	{
		return argName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setValue(String value)
	{
		values.add(value);
	}

	public Vector<String> getValues()
	{
		return values;
	}

	/**
	 * Drops the values of an earlier parse.
	 */
	public void reset()
	{
		values.clear();
	}
}
