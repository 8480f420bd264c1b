package QualaRex;

/**
 * One property of a DAV:multistatus response, as DavMultistatusHandler fills it in: its name and
 * namespace, the attributes of its element, its raw inner XML and the text of its propstat status.
 */
class DavResource
{
	private String name = "";
	private String namespace = "";
	private String value = "";
	private String status = "";
	private String attributes = "";

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setAttributes(String attributes)
	{
		this.attributes = attributes;
	}
}
