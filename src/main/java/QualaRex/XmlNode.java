package QualaRex;

import java.util.Vector;

/**
 * An XML document with a cursor, on the parser HtmlParser. It is used in three ways:
 * <ul>
 * <li>as a navigator: the text is loaded with setText / setInput and the element under the path
 * given to setPath / setXPath is read (name, prefix, value, children and attributes);</li>
 * <li>as a reader with a listener: the parse events are handed on to the OfxTagWriter passed to
 * the constructor (start of an element to its writeOpenTag, text to writeElement, end of an
 * element to writeElementWithAttr, comments to writeComment), or the start of each element to
 * the startElement of an XmlValueCollector;</li>
 * <li>as an element that is built in memory (a feed's channel): named children kept in order,
 * read and written through paths such as "image/title" or "category@domain".</li>
 * </ul>
 */
public class XmlNode extends HtmlParser implements Cloneable
{
	protected boolean m_initialized = false;

	private boolean resolveXPathOnSet = true;
	private boolean checkPendingException = true;
	private boolean preserveWhitespace = true;

	private String elementName = "";
	private String elementNamespace = "";
	private String elementText = "";
	private Vector elementAttributes = new Vector();
	Vector children = new Vector();
	private Vector declaredNamespaces = new Vector();

	public XmlNode()
	{
		super(null, null);
	}

	/**
	 * A reader that reports what it parses to listener.
	 */
	public XmlNode(Object listener)
	{
		super(listener, null);
	}

	/**
	 * An element named name in namespace namespace, built in memory.
	 */
	public XmlNode(String name, String namespace)
	{
		super(null, null);
		elementName = name;
		elementNamespace = namespace;
	}

	// ---- settings

	public void config(String setting) throws EncodingException
	{
		setOption(setting);
	}

	public void addOption(String setting) throws EncodingException
	{
		setOption(setting);
	}

	/**
	 * Adds the settings CacheContent, ResolveXPathOnSet and CheckPendingException to those of the
	 * parser.
	 */
	@Override
	public String accessProperty(ConfigEntry entry) throws EncodingException
	{
		boolean read = entry.isValueless();
		if (entry.matchesName("CacheContent"))
		{
			if (read)
				return "" + isCacheEnabled();
			setCacheEnabled(entry.getBoolean());
			return "";
		}
		if (entry.matchesName("ResolveXPathOnSet"))
		{
			if (read)
				return "" + resolveXPathOnSet;
			resolveXPathOnSet = entry.getBoolean();
			return "";
		}
		if (entry.matchesName("CheckPendingException"))
		{
			if (read)
				return "" + checkPendingException;
			checkPendingException = entry.getBoolean();
			return "";
		}
		return super.accessProperty(entry);
	}

	// ---- the document and the cursor

	/**
	 * Loads the document text; the cursor is left on the root element.
	 */
	public void setText(String text) throws EncodingException
	{
		setXml(text);
	}

	public void setInput(String text) throws EncodingException
	{
		setXml(text);
	}

	/**
	 * Moves the cursor to path. With ResolveXPathOnSet on, a path that is not in the document is
	 * an error; with it off the cursor stays where it was.
	 */
	public void setXPath(String path) throws EncodingException
	{
		if (resolveXPathOnSet)
			setPath(path);
		else
			tryNavigate(path);
	}

	public String getXPath()
	{
		return getPath();
	}

	/**
	 * The prefix of the attribute at index of the current element ("" when it has none).
	 */
	public String getAttributePrefix(int index)
	{
		String name = getAttributeName(index);
		int colon = name.indexOf(':');
		return colon < 0 ? "" : name.substring(0, colon);
	}

	// ---- the reader: the element under the cursor

	public boolean pathExists(String path)
	{
		return hasPath(path);
	}

	public boolean hasXPath(String path)
	{
		return hasPath(path);
	}

	public void selectPath(String path) throws EncodingException
	{
		setPath(path);
	}

	/**
	 * The text inside the element at path, the cursor staying where it is.
	 */
	public String getXPathValue(String path) throws EncodingException
	{
		TreeNode saved = current;
		try
		{
			setPath(path);
			return getInnerText();
		}
		finally
		{
			current = saved;
		}
	}

	public String getElementName() throws EncodingException
	{
		return getName();
	}

	public String getElementPrefix() throws EncodingException
	{
		return getPrefix();
	}

	public String getElementNamespace()
	{
		return current == null ? "" : current.getUri();
	}

	/**
	 * The child elements (TreeNode) of the current element.
	 */
	public Vector getChildren()
	{
		return getElements();
	}

	/**
	 * The attributes (XmlAttribute) of the current element.
	 */
	public Vector getAttributes()
	{
		return current == null ? new Vector() : current.matchers;
	}

	/**
	 * The markup of the current element, its start and end tags included.
	 */
	public String getSubTree()
	{
		return current == null ? "" : getText(current.index, current.tag - current.index);
	}

	/**
	 * The namespaces (NamespaceEntry) declared for documents written with this reader; they are kept
	 * when a new document is loaded.
	 */
	@Override
	public Vector getNamespaces()
	{
		return declaredNamespaces;
	}

	public int getNamespaceCount()
	{
		return declaredNamespaces.size();
	}

	public NamespaceEntry getNamespace(int index)
	{
		return (NamespaceEntry) declaredNamespaces.get(index);
	}

	/**
	 * The declared namespace at index, for readers that declare them as XmlNamespace.
	 */
	public XmlNamespace getNamespaceAt(int index)
	{
		return (XmlNamespace) declaredNamespaces.get(index);
	}

	/**
	 * With preserveWhitespace off, the text of an element comes without its leading and trailing
	 * white space.
	 */
	public void setPreserveWhitespace(boolean value)
	{
		preserveWhitespace = value;
	}

	@Override
	public String getText() throws EncodingException
	{
		return preserveWhitespace ? super.getText() : super.getText().trim();
	}

	// ---- the events, handed on to the listener

	@Override
	public void startElement(String namespaceUri, String localName, String qName, boolean isEmpty)
	{
		if (listener instanceof XmlValueCollector)
			((XmlValueCollector) listener).startElement(namespaceUri, qName, "", isEmpty);
		else if (listener instanceof OfxTagWriter)
			((OfxTagWriter) listener).writeOpenTag(qName);
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName, boolean isEmpty)
	{
		if (listener instanceof OfxTagWriter)
			((OfxTagWriter) listener).writeElementWithAttr(namespaceUri, qName, "", isEmpty);
	}

	@Override
	public void characters(String data)
	{
		if (listener instanceof OfxTagWriter)
			((OfxTagWriter) listener).writeElement("", data);
	}

	@Override
	public void comment(String text)
	{
		super.comment(text);
		if (listener instanceof OfxTagWriter)
			((OfxTagWriter) listener).writeComment(text);
	}

	// ---- the element built in memory

	/**
	 * Drops the children, attributes and text of the element.
	 */
	public void initDefaults()
	{
		children.clear();
		elementAttributes.clear();
		elementText = "";
	}

	public int size()
	{
		return children.size();
	}

	public Object elementAt(int index)
	{
		return children.elementAt(index);
	}

	public void add(Object child)
	{
		children.add(child);
	}

	/**
	 * The text at path: child names separated by "/", optionally ending in "@attribute" for an
	 * attribute of the last element. An empty path is this element. Gives "" when it is not there.
	 */
	public String getElementText(String path) throws CodedException2
	{
		String attribute = null;
		int at = path.indexOf('@');
		if (at >= 0)
		{
			attribute = path.substring(at + 1);
			path = path.substring(0, at);
		}
		XmlNode node = findElement(path, false);
		if (node == null)
			return "";
		if (attribute == null)
			return node.elementText;
		for (int i = 0; i < node.elementAttributes.size(); i++)
		{
			String[] a = (String[]) node.elementAttributes.get(i);
			if (a[0].equals(attribute))
				return a[1];
		}
		return "";
	}

	/**
	 * Sets the text at path (see getElementText), adding the elements that are not there yet.
	 */
	public void setElementText(String path, String value) throws CodedException2
	{
		if (value == null)
			value = "";
		String attribute = null;
		int at = path.indexOf('@');
		if (at >= 0)
		{
			attribute = path.substring(at + 1);
			path = path.substring(0, at);
		}
		if (attribute != null && attribute.length() == 0)
			throw new CodedException2(201, "Invalid element path: " + path + "@.");
		XmlNode node = findElement(path, true);
		if (attribute == null)
		{
			node.elementText = value;
			return;
		}
		for (int i = 0; i < node.elementAttributes.size(); i++)
		{
			String[] a = (String[]) node.elementAttributes.get(i);
			if (a[0].equals(attribute))
			{
				a[1] = value;
				return;
			}
		}
		node.elementAttributes.add(new String[] { attribute, value });
	}

	private XmlNode findElement(String path, boolean create)
	{
		XmlNode node = this;
		String[] steps = path.split("/");
		for (int s = 0; s < steps.length; s++)
		{
			if (steps[s].length() == 0)
				continue;
			XmlNode next = null;
			for (int i = 0; i < node.children.size() && next == null; i++)
			{
				Object c = node.children.get(i);
				if (c instanceof XmlNode && ((XmlNode) c).elementName.equals(steps[s]))
					next = (XmlNode) c;
			}
			if (next == null)
			{
				if (!create)
					return null;
				next = new XmlNode(steps[s], node.elementNamespace);
				node.children.add(next);
			}
			node = next;
		}
		return node;
	}

	/**
	 * A deep copy of the element built in memory (the parsed document is not copied).
	 */
	@Override
	public Object clone()
	{
		XmlNode copy = new XmlNode(elementName, elementNamespace);
		copy.elementText = elementText;
		for (int i = 0; i < elementAttributes.size(); i++)
			copy.elementAttributes.add(((String[]) elementAttributes.get(i)).clone());
		for (int i = 0; i < children.size(); i++)
		{
			Object c = children.get(i);
			copy.children.add(c instanceof XmlNode ? ((XmlNode) c).clone() : c);
		}
		copy.m_initialized = m_initialized;
		return copy;
	}
}
