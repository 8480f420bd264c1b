package QualaRex;

/**
 * The name parts (prefix, local name, namespace uri) and the text value of a tree node; nodes
 * share it until one of them changes it.
 */
class NodeData
{
	String name = "";
	String prefix = "";
	String uri = "";
	String value = "";

	NodeData()
	{
	}

	NodeData(NodeData other)
	{
		if (other != null)
		{
			name = other.name;
			prefix = other.prefix;
			uri = other.uri;
			value = other.value;
		}
	}

	NodeData(String prefix, String value, String uri, String name)
	{
		this.prefix = prefix;
		this.value = value;
		this.uri = uri;
		this.name = name;
	}

	NodeData(String name, String uri, String prefix)
	{
		this.name = name;
		this.uri = uri;
		this.prefix = prefix;
	}

	void setUri(String uri)
	{
		this.uri = uri;
	}

	/**
	 * True for the local name or prefix:name.
	 */
	boolean matches(String step)
	{
		if (step.equals(name))
			return true;
		int colon = step.indexOf(':');
		return colon != -1 && step.substring(0, colon).equals(prefix) && step.substring(colon + 1).equals(name);
	}
}
