package QualaRex;

/**
 * An attribute of a parsed script element, with its prefix, local name and namespace.
 */
public class XmlAttributeNode extends XmlAttribute
{
	public XmlAttributeNode(String prefix, String localName, String namespaceUri, String value)
	{
		super(localName, namespaceUri == null ? "" : namespaceUri, prefix == null ? "" : prefix, value);
	}

	public String getLocalName()
	{
		return getName();
	}
}
