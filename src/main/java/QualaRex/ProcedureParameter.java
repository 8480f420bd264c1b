package QualaRex;

/**
 * A connection setting named in a procedure call: with no value it asks for the setting, with a
 * value it sets it.
 */
public class ProcedureParameter
{
	private String name;
	private String value;

	public ProcedureParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public boolean isNamed(String settingName)
	{
		return name != null && name.equalsIgnoreCase(settingName);
	}

	public boolean isQuery()
	{
		return value == null;
	}

	public int getIntValue()
	{
		return Integer.parseInt(value.trim());
	}

	public boolean getBooleanValue()
	{
		return ProviderUtils.isTrueValue(value);
	}
}
