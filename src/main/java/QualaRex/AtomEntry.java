/*
 * Reads one Atom entry from a parsed XML tree and writes it back as an Atom XML document using the
 * OData data and metadata namespaces. Links, the edit link, the etag and a flat property list are
 * read lazily from the entry's node and cached in fields. setXmlText and setPropertyValue clear
 * those caches so the next getter rebuilds them. serialize pulls the caches through getLinks and
 * getProperties, sorts the properties by name and uses writePropertyPath to turn slash-separated
 * names back into nested elements, the reverse of what collectProperties does when reading.
 */
package QualaRex;

import java.util.Vector;

class AtomEntry extends BaseEntry
{
	/**
	 * DataProperty list built by getProperties; null means it must be rebuilt.
	 */
	private Vector properties = null;
	/**
	 * AtomLink list built by getLinks; it holds only links whose rel starts with the Microsoft
	 * schemas URL, never the edit or edit-media links.
	 */
	private Vector links = null;
	/**
	 * href of the rel="edit" link; null means not yet looked up, empty means a lookup found none.
	 */
	private String editLink = null;
	/**
	 * First non-empty etag found on an edit or edit-media link, unless setETag stored a non-empty
	 * one first, which getLinks then keeps.
	 */
	private String etag = null;
	private String baseUri = null;

	AtomEntry()
	{
	}

	/**
	 * baseUri is put in front of every property path built by collectProperties.
	 */
	AtomEntry(TreeNode root, TreeNode parent, int kind, String id, String baseUri)
	{
		super(root, parent, kind, id);
		this.baseUri = baseUri;
	}

	public String getETag()
	{
		// Setting the field to empty before getLinks lets getLinks' isEmpty check fill it from a
		// link, and keeps a missing etag from being searched for again.
		if (this.etag == null)
		{
			this.etag = "";
			getLinks();
		}
		return this.etag;
	}

	public void setETag(String etag)
	{
		this.etag = etag;
	}

	public String getEditLink()
	{
		if (this.editLink == null)
		{
			this.editLink = "";
			getLinks();
		}
		return this.editLink;
	}

	@Override
	public void setXmlText(String contentType)
	{
		super.setXmlText(contentType);
		// The cached lists, edit link and etag are dropped so the next getProperties or getLinks
		// rebuilds them from the node.
		this.properties = null;
		this.links = null;
		this.editLink = null;
		this.etag = null;
	}

	public String getAuthorText(int type)
	{
		// Type 0 joins name and email, e.g. name "Name" and email "n@host" give "Name <n@host>";
		// an empty name gives " <n@host>". Types 1 and 2 return one part, and any other type
		// returns "".
		if (type == 0)
		{
			String author = "";
			String name = getAuthorName();
			String email = getAuthorEmail();
			if (!ODataClient.isEmpty(name)) author += name;
			if (!ODataClient.isEmpty(email))
			{
				author += " <";
				author += email;
				author += ">";
			}
			return author;
		}
		if (type == 1)
			return getAuthorName();

		if (type == 2)
			return getAuthorEmail();

		return "";
	}

	public void setAuthor(int type, String value)
	{
		if (type == 0)
		{
			// Type 0 reverses getAuthorText, e.g. "Name <n@host>" gives name "Name" and email
			// "n@host"; the split uses the first " <" and the first ">".
			int pos1 = value.indexOf(" <");
			int pos2 = value.indexOf(">");
			// Without both markers the whole value becomes the name and the email is cleared.
			if ((pos1 == -1) || (pos2 == -1))
			{
				setAuthorName(value);
				setAuthorEmail("");
			}
			else
			{
				setAuthorName(value.substring(0, pos1));
				setAuthorEmail(value.substring(pos1 + 2, pos2));
			}
		}
		else if (type == 1)
			setAuthorName(value);
		else if (type == 2)
			setAuthorEmail(value);
	}

	public Vector getLinks()
	{
		if (this.links == null)
		{
			this.links = new Vector();
			if (this.node != null)
			{
				TreeNode child = this.node.getFirstChild();
				while (child != null)
				{
					// Only direct children of the entry node named link, compared with
					// ODataClient.sameText, are read.
					if (ODataClient.sameText("link", child.getName()))
					{
						String rel = getAttributeValue(child, "rel");
						String href = getAttributeValue(child, "href");
						// getAttributeValue returns "" for a missing attribute, so a link without
						// rel matches none of the branches below.
						if (rel != null)
							if (rel.startsWith("http://schemas.microsoft.com"))
								this.links.add(new AtomLink(getAttributeValue(child, "title"), href, rel));
							else if (rel.equals("edit"))
							{
								this.editLink = href;
								// The isEmpty check means the first etag found wins, whether it
								// comes from the edit or the edit-media link.
								if ((!ODataClient.isEmpty(getAttributeValue(child, "etag"))) && (ODataClient.isEmpty(this.etag)))
									this.etag = getAttributeValue(child, "etag");
							}
							else if ((rel.equals("edit-media")) && (!ODataClient.isEmpty(getAttributeValue(child, "etag"))) && (ODataClient.isEmpty(this.etag)))
								this.etag = getAttributeValue(child, "etag");
					}
					child = child.getNextSibling();
				}
			}
		}
		return this.links;
	}

	public byte[] serialize(Vector namespaces, boolean useNamespaceAsRoot)
	{
		XmlWriter xmlWriter = new XmlWriter(null, new Object());
		xmlWriter.setIndent(" ");

		// When no namespaces are given, the Atom default namespace plus the d and m namespaces are
		// used; an empty Vector passed in is filled in place.
		if ((namespaces == null) || (namespaces.size() <= 0))
		{
			if (namespaces == null) namespaces = new Vector();
			namespaces.add(new XmlNamespace("http://www.w3.org/2005/Atom", ""));
			namespaces.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices", "d"));
			namespaces.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"));
		}

		String atomNamespace = "";
		String dataNamespace = "";
		String metaNamespace = "";

		xmlWriter.writeDeclaration("1.0", true, true);
		if (ODataClient.isEmpty(this.node.getUri())) this.node.setUri("http://www.w3.org/2005/Atom");
		xmlWriter.startElement(this.node.getName(), this.node.getUri());
		// Each entry writes an attribute named xmlns, plus ":" and getUri when that is non-empty,
		// whose value is getPrefix; an entry whose getPrefix equals the Atom, data or metadata URL
		// supplies that namespace's element prefix from getUri.
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace nsb = (XmlNamespace)namespaces.get(i);
			String key = "xmlns";
			if (!ODataClient.isEmpty(nsb.getUri())) key = key + ":" + nsb.getUri();
			xmlWriter.writeAttribute(key, "", nsb.getPrefix());
			if (ODataClient.sameText(nsb.getPrefix(), "http://www.w3.org/2005/Atom"))
				atomNamespace = nsb.getUri();
			else if (ODataClient.sameText(nsb.getPrefix(), "http://schemas.microsoft.com/ado/2007/08/dataservices"))
				dataNamespace = nsb.getUri();
			else if (ODataClient.sameText(nsb.getPrefix(), "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
				metaNamespace = nsb.getUri();
		}
		// A found prefix gets a colon, e.g. "d" becomes "d:", so a property Name is written as
		// d:Name; the default Atom entry has no prefix, so its elements stay unprefixed.
		if (!ODataClient.isEmpty(atomNamespace)) atomNamespace = atomNamespace + ":";
		if (!ODataClient.isEmpty(dataNamespace)) dataNamespace = dataNamespace + ":";
		if (!ODataClient.isEmpty(metaNamespace)) metaNamespace = metaNamespace + ":";

		String id = getId();
		if (!ODataClient.isEmpty(id)) xmlWriter.writeElement(atomNamespace + "id", "http://www.w3.org/2005/Atom", id);

		xmlWriter.startElement(atomNamespace + "title", "http://www.w3.org/2005/Atom");
		xmlWriter.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
		xmlWriter.writeText(getTitle());
		xmlWriter.endElement();

		String summary = getSummary();
		if (!ODataClient.isEmpty(summary))
		{
			xmlWriter.startElement(atomNamespace + "summary", "http://www.w3.org/2005/Atom");
			xmlWriter.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
			xmlWriter.writeText(summary);
			xmlWriter.endElement();
		}

		String email = getAuthorEmail();

		xmlWriter.startElement(atomNamespace + "author", "http://www.w3.org/2005/Atom");
		xmlWriter.writeElement(atomNamespace + "name", "http://www.w3.org/2005/Atom", getAuthorName());
		if (!ODataClient.isEmpty(email)) xmlWriter.writeElement(atomNamespace + "email", "http://www.w3.org/2005/Atom", email);
		xmlWriter.endElement();

		// Links are written only when this flag is set, and only the ones held in the links list,
		// so the edit and edit-media links are never written back.
		if (useNamespaceAsRoot)
		{
			getLinks();
			for (int i = 0; i < this.links.size(); i++)
			{
				AtomLink link = (AtomLink)this.links.get(i);
				xmlWriter.startElement(atomNamespace + "link", "http://www.w3.org/2005/Atom");
				xmlWriter.writeAttribute("rel", "http://www.w3.org/2005/Atom", link.getRel());
				xmlWriter.writeAttribute("title", "http://www.w3.org/2005/Atom", link.getTitle());
				xmlWriter.writeAttribute("href", "http://www.w3.org/2005/Atom", link.getHref());
				xmlWriter.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/atom+xml;type=entry");
				xmlWriter.endElement();
			}
		}

		String category = getCategory();
		if (!ODataClient.isEmpty(category))
		{
			xmlWriter.startElement(atomNamespace + "category", "http://www.w3.org/2005/Atom");
			xmlWriter.writeAttribute("term", "http://www.w3.org/2005/Atom", category);
			xmlWriter.writeAttribute("scheme", "http://www.w3.org/2005/Atom", "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
			xmlWriter.endElement();
		}

		xmlWriter.startElement(atomNamespace + "content", "http://www.w3.org/2005/Atom");
		xmlWriter.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/xml");
		xmlWriter.startElement(metaNamespace + "properties", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		// getProperties may rebuild the list; sortProperties then reorders the cached Vector
		// itself, so later getProperties calls return it sorted.
		getProperties();
		if (this.properties.size() > 0)
		{
			sortProperties(this.properties);
			Vector pathList = new Vector();
			for (int i = 0; i < this.properties.size(); i++)
			{
				DataProperty property = (DataProperty)this.properties.get(i);
				// After writePropertyPath the innermost open element is this property's, so the
				// type or null attribute and the text below land on it.
				writePropertyPath(xmlWriter, dataNamespace, property.getName(), pathList);
				if (!ODataClient.isEmpty(property.getType())) xmlWriter.writeAttribute(metaNamespace + "type", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", property.getType());
				if (property.isNull())
					xmlWriter.writeAttribute(metaNamespace + "null", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "true");
				else
					xmlWriter.writeText(property.getValue());
			}
			// pathList still holds the last property's elements, including its leaf, so they are
			// closed before properties.
			while (pathList.size() > 0)
			{
				xmlWriter.endElement();
				pathList.removeElementAt(pathList.size() - 1);
			}
		}
		// These close, in order, the properties, content and root elements.
		xmlWriter.endElement();
		xmlWriter.endElement();
		xmlWriter.endElement();

		return xmlWriter.getBytes();
	}

	// Closes the elements of the open path that differ from the property's path, then opens the rest.
	private void writePropertyPath(XmlWriter xmlWriter, String nsPrefix, String name, Vector pathList)
	{
		if (ODataClient.isEmpty(name))
			throw new EncodingException(906, "Name cannot be empty.");

		String[] items = StringCodec2.split(name, "/");

		// i counts the leading names shared with the open path, e.g. open ["Address","City"] and
		// name "Address/Zip" give i = 1, so City is closed and Zip is opened inside Address.
		int i = 0;
		while ((i < pathList.size()) && (i < items.length) && (ODataClient.sameText(items[i], (String)pathList.get(i)))) i++;

		while (pathList.size() > i)
		{
			xmlWriter.endElement();
			pathList.removeElementAt(pathList.size() - 1);
		}
		for (int j = i; j < items.length; j++)
		{
			xmlWriter.startElement(nsPrefix + items[j], "http://schemas.microsoft.com/ado/2007/08/dataservices");
			pathList.add(items[j]);
		}
	}

	// Bubble sort by property name.
	private void sortProperties(Vector properties)
	{
		if ((properties == null) || (properties.size() <= 1))
			return;

		for (int i = 0; i < properties.size() - 1; i++)
		{
			boolean flgSwap = false;
			// Each pass walks from the end toward i, moving the smallest remaining name down to
			// index i; only strictly smaller names are moved, so equal names keep their order, and
			// String.compareTo makes the order case-sensitive.
			for (int j = properties.size() - 1; j > i; j--)
			{
				DataProperty p1 = (DataProperty)properties.get(j);
				DataProperty p2 = (DataProperty)properties.get(j - 1);
				if (p1.getName().compareTo(p2.getName()) < 0)
				{
					Object item = properties.get(j);
					properties.removeElementAt(j);
					properties.insertElementAt(item, j - 1);
					flgSwap = true;
				}
			}
			// A pass with no swaps means the list is already sorted.
			if (!flgSwap)
				break;
		}
	}

	@Override
	public void setPropertyValue(String name, String value)
	{
		super.setPropertyValue(name, value);
		// Only the property cache is dropped; links, edit link and etag stay cached.
		this.properties = null;
	}

	public Vector getProperties()
	{
		// With no node nothing is built, and null is returned.
		if ((this.properties == null) && (this.node != null))
		{
			this.properties = new Vector();
			if (this.node != null)
			{
				TreeNode child = this.node.getFirstChild();
				while (child != null)
				{
					// The scan stops at the first match: a content child is used only when
					// getKind() is 3, and then its properties child is read; otherwise a
					// properties child directly under the entry is read.
					if ((ODataClient.sameText("content", child.getName())) && (getKind() == 3))
					{
						collectProperties(child.findChild("properties"), "", "/content/properties/");
						break;
					}
					if (ODataClient.sameText("properties", child.getName()))
					{
						collectProperties(child, "", "/properties/");
						break;
					}
					child = child.getNextSibling();
				}
			}
		}
		return this.properties;
	}

	private void collectProperties(TreeNode parent, String name, String path)
	{
		// A content element without a properties child gives an empty list.
		if (parent == null) return;
		if ((!ODataClient.isEmpty(name)) && (!name.endsWith("/"))) name = name + "/";

		TreeNode child = parent.getFirstChild();
		while (child != null)
		{
			// An element with children is a container: its own text and attributes are not kept,
			// and its name becomes a prefix of its children's names, e.g. Address containing City
			// gives the property Address/City.
			if (child.countChildren() > 0)
				collectProperties(child, name + child.getName(), path);
			else
			{
				DataProperty property = new DataProperty();
				property.setName(name + child.getName());
				property.setType(getAttributeValue(child, "type"));
				property.setNull(ODataClient.sameText(getAttributeValue(child, "null"), "true"));
				property.setValue(child.getText());
				property.setAttributes(formatAttributes(child));
				// With path "/properties/", Address/City gets the path baseUri +
				// "/properties/Address/City".
				property.setPath(this.baseUri + path + name + child.getName());
				this.properties.add(property);
			}
			child = child.getNextSibling();
		}
	}

	private String getAttributeValue(TreeNode node, String name)
	{
		XmlAttribute attribute = findAttribute(node.matchers, name);
		// A missing attribute yields "" rather than null, so callers can test with isEmpty or
		// equals.
		if (attribute == null)
			return "";
		return attribute.getValue();
	}

	private String formatAttributes(TreeNode node)
	{
		String attributes = "";
		for (int i = 0; i < node.matchers.size(); i++)
		{
			XmlAttribute attr = (XmlAttribute)node.matchers.elementAt(i);
			// Attributes are joined as name="value" with a single space between them and the
			// trailing space is trimmed; a node with no attributes gives "".
			attributes += attr.getName() + "=\"" + attr.getValue() + "\" ";
		}
		return attributes.trim();
	}
}
