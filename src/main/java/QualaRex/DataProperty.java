package QualaRex;

/**
 * A property of an OData entry: its name (slash-joined for one inside a complex value), its Edm
 * type, whether it is null, its text, its attributes as name="value" text, and its path in the
 * document.
 */
public class DataProperty
{
	private String name = "";
	private String type = "";
	private boolean isNull = false;
	private String value = "";
	private String attributes = "";
	private String path = "";

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isNull()
	{
		return isNull;
	}

	public void setNull(boolean isNull)
	{
		this.isNull = isNull;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getAttributes()
	{
		return attributes;
	}

	public void setAttributes(String attributes)
	{
		this.attributes = attributes;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
}
