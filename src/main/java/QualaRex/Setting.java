package QualaRex;

/**
 * One configuration setting given as text: "Name=Value" sets the setting, "Name" alone asks for
 * its value. Names match without regard to case.
 */
public class Setting
{
	private String name;
	private String value;
	private boolean flagOnly;

	public Setting(String text)
	{
		int eq = (text == null) ? -1 : text.indexOf('=');
		if (eq == -1)
		{
			name = (text == null) ? "" : text.trim();
			value = "";
			flagOnly = true;
		}
		else
		{
			name = text.substring(0, eq).trim();
			value = text.substring(eq + 1).trim();
			flagOnly = false;
		}
	}

	public String getName()
	{
		return name;
	}

	public boolean isNamed(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	public boolean matches(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	/** The setting is asked for, not set. */
	public boolean isFlagOnly()
	{
		return flagOnly;
	}

	public boolean isGet()
	{
		return flagOnly;
	}

	public boolean isRead()
	{
		return flagOnly;
	}

	public String getValue()
	{
		return value;
	}

	public String getString()
	{
		return value;
	}

	public String getStringValue()
	{
		return value;
	}

	/** True for true, yes, on or a non-zero number. */
	public boolean getBoolean()
	{
		String v = value.toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("on"))
			return true;
		try
		{
			return Long.parseLong(v) != 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** The value as a number (NumberFormatException when it is not one). */
	public int getInt()
	{
		return (int) getLong();
	}

	public int getIntValue()
	{
		return getInt();
	}

	public long getLong()
	{
		return Long.parseLong(value.trim());
	}
}
