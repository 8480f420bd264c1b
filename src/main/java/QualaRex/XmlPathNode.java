package QualaRex;

/**
 * A node of a JSON document read by JsonCacheStore: its name and its text (the value of a string,
 * number, true, false or null; empty for an object or array).
 */
public class XmlPathNode
{
	private final String name;
	private final String text;

	public XmlPathNode(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}
}
