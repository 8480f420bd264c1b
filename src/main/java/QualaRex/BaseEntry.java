package QualaRex;

import java.util.Vector;

/**
 * An Atom entry held as the TreeNode of its entry element (from a parsed feed or entry document,
 * or built empty): the Atom elements (id, title, updated, summary, author, category, content) and
 * any element under a slash-separated path are read and written on that node.
 */
class BaseEntry
{
	static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

	/** The entry element. */
	protected TreeNode node;
	/** The element that holds the entry (the feed, or the entry itself for an entry document). */
	protected TreeNode parent;

	BaseEntry()
	{
		node = new TreeNode(null, ATOM_NAMESPACE, "entry", "", "", new Vector(), new Vector(), 0, 0);
		parent = node;
	}

	/**
	 * An entry on the element node of a parsed document; a non-empty text replaces it with the entry
	 * parsed from that text.
	 */
	BaseEntry(TreeNode node, TreeNode parent, int index, String text)
	{
		this.node = node;
		this.parent = parent;
		if (text != null && text.length() > 0)
			setXmlText(text);
	}

	public TreeNode getNode()
	{
		return node;
	}

	/**
	 * 3 for an entry whose properties are inside its content element, 2 for one with a properties
	 * element of its own (a media link entry), 1 for any other.
	 */
	public int getKind()
	{
		TreeNode content = node == null ? null : node.findChild("content");
		if (content != null && content.findChild("properties") != null)
			return 3;
		if (node != null && node.findChild("properties") != null)
			return 2;
		return 1;
	}

	/**
	 * Replaces the entry with the entry element parsed from text.
	 */
	public void setXmlText(String text) throws EncodingException
	{
		HtmlParser parser = new HtmlParser(null, null);
		parser.setValidate(false);
		parser.parse(text);
		if (parser.root == null)
			throw new EncodingException(603, "XML data is invalid: no entry element.");
		node = parser.root;
		parent = parser.root;
	}

	// ---- values under paths

	private TreeNode find(String path, boolean create)
	{
		if (path.startsWith("/"))
			path = path.substring(1);
		if (path.startsWith("entry/"))
			path = path.substring(6);
		TreeNode n = node;
		String[] steps = StringCodec2.split(path, "/");
		for (int i = 0; i < steps.length && n != null; i++)
		{
			if (steps[i].length() == 0)
				continue;
			TreeNode child = n.findChild(steps[i]);
			if (child == null && create)
			{
				String name = steps[i];
				String prefix = "";
				int colon = name.indexOf(':');
				if (colon > 0)
				{
					prefix = name.substring(0, colon);
					name = name.substring(colon + 1);
				}
				child = new TreeNode(n, n.getUri(), name, prefix, "", new Vector(), new Vector(), 0, 0);
				n.appendChild(child);
			}
			n = child;
		}
		return n;
	}

	/**
	 * The text at path (below the entry element, such as "content/properties/Name"); "" when the
	 * element is not there.
	 */
	public String getValue(String path)
	{
		TreeNode n = node == null ? null : find(path, false);
		return n == null ? "" : n.getText();
	}

	public void setValue(String path, String value)
	{
		setPropertyValue(path, value);
	}

	/**
	 * Sets the text at path, adding the elements that are not there yet.
	 */
	public void setPropertyValue(String path, String value)
	{
		find(path, true).setText(value == null ? "" : value);
	}

	/**
	 * The attribute named name (or prefix:name) in attributes (XmlAttribute), or null.
	 */
	protected XmlAttribute findAttribute(Vector attributes, String name)
	{
		for (int i = 0; attributes != null && i < attributes.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) attributes.get(i);
			if (a.matchesName(name))
				return a;
		}
		return null;
	}

	private String getAttribute(String path, String name)
	{
		TreeNode n = node == null ? null : find(path, false);
		if (n == null)
			return "";
		XmlAttribute a = findAttribute(n.matchers, name);
		return a == null ? "" : a.getValue();
	}

	private void setAttribute(String path, String name, String value)
	{
		TreeNode n = find(path, true);
		XmlAttribute a = findAttribute(n.matchers, name);
		if (a != null)
			n.matchers.remove(a);
		n.matchers.add(new XmlAttribute(name, "", "", value == null ? "" : value));
	}

	// ---- the Atom elements

	public String getId()
	{
		return getValue("id");
	}

	public void setId(String value)
	{
		setPropertyValue("id", value);
	}

	public String getTitle()
	{
		return getValue("title");
	}

	public void setTitle(String value)
	{
		setPropertyValue("title", value);
	}

	public String getUpdated()
	{
		return getValue("updated");
	}

	public void setUpdated(String value)
	{
		setPropertyValue("updated", value);
	}

	public String getSummary()
	{
		return getValue("summary");
	}

	public String getAuthorName()
	{
		return getValue("author/name");
	}

	public void setAuthorName(String value)
	{
		setPropertyValue("author/name", value);
	}

	public String getAuthorEmail()
	{
		return getValue("author/email");
	}

	public void setAuthorEmail(String value)
	{
		setPropertyValue("author/email", value);
	}

	/**
	 * The term of the category element.
	 */
	public String getCategory()
	{
		return getAttribute("category", "term");
	}

	public void setCategory(String value)
	{
		setAttribute("category", "term", value);
	}

	public String getContent()
	{
		return getValue("content");
	}

	public void setContent(String value)
	{
		setPropertyValue("content", value);
	}

	/**
	 * The type of the content element.
	 */
	public String getContentType()
	{
		return getAttribute("content", "type");
	}
}
