/*
 * Wraps one Atom entry held as a parsed tree node, lazily caching its data-service links, edit
 * link, etag and flattened properties, and writing the entry back out as Atom XML. getEtag and
 * getEditLink both go through getLinks, which fills all three link values in one pass over the
 * node's children. setXmlText and setPropertyValue drop the caches so the next access rebuilds
 * them from the tree. serialize writes namespace declarations and the standard Atom elements, then
 * the properties sorted by path, with writeProperty nesting slash-separated names through a stack
 * of open elements shared across calls.
 */
package QualaRex;

import java.util.Vector;

class AtomEntry2 extends BaseEntry
{
	/**
	 * Null means not yet collected; getProperties rebuilds it from the node, and setXmlText or
	 * setPropertyValue reset it.
	 */
	private Vector properties = null;
	private Vector links = null;
	/**
	 * Null means not yet searched, while "" after a search means the entry has no rel="edit" link.
	 */
	private String editLink = null;
	private String etag = null;
	private String baseUri = null;

	AtomEntry2(){}
	
	AtomEntry2(TreeNode node, TreeNode parent, int entryType, String text, String baseUri)
	{
		super(node, parent, entryType, text);
		this.baseUri = baseUri;
	}
	
    /**
     * Gets the Etag value of this AtomEntry.
     * @return The Etag value of the entry.
     */
    public String getEtag()
    {
        // The "" placeholder marks the etag as looked up and still passes the isNullOrEmpty test
        // in getLinks, so the scan can fill it; with no etag on an edit or edit-media link, "" is
        // returned.
        if (etag == null)
        {
        	etag = "";
        	getLinks();
        }

        return etag;
    }

    /**
     * Sets the Etag value of this AtomEntry.
     * @param value The Etag value to set.
     */
    public void setEtag(String value)
    {
        etag = value;
    }

    /**
     * Gets the edit link (for updating the entry) of this AtomEntry.
     * @return The edit link of the entry.
     */
    public String getEditLink()
    {
        if (editLink == null)
        {
            editLink = "";
            // If the scan finds no rel="edit" link, the "" placeholder is what gets returned.
            getLinks();		// causes a search for the link - should find it
        }

        return editLink;
    }
    
	@Override
	public void setXmlText(String text)
	{
		super.setXmlText(text);
		
		// New XML text invalidates the cached values; they are rebuilt on next access.
		properties = null;
		links = null;
		editLink = null;
		etag = null;
	}
    
	/**
	 * Returns the value of the assigned property. 
	 * @param requestedProperty ID of the property.
	 * @return The assigned value.
	 */
	public String getAuthor(final int requestedProperty)
	{
		// Codes are 0 for the combined form, 1 for name only and 2 for email only, with "" for any
		// other code; for example, name "N" and email "e@h" give "N <e@h>", and an empty name with
		// that email gives " <e@h>".
		if(requestedProperty == 0) // Return name <email>
		{
			String result = "";
			String name = getAuthorName();
			String email = getAuthorEmail();
			
			if(!ODataClient2.isNullOrEmpty(name))
				result += name;
			if(!ODataClient2.isNullOrEmpty(email))
				result += " <" + email + ">";
			return result;
		}
		if (requestedProperty == 1)
			return getAuthorName();
		if (requestedProperty == 2)
			return getAuthorEmail();
		return "";
	}
    
    /**
	 * Assigns a value to the defined property.
	 * @param requestedProperty ID of the property. 
	 * @param value Value to assign.
	 */
    public void setAuthor(final int requestedProperty, final String value)
    {
    	// "N <e@h>" splits at " <" (index 1) into name "N" and email "e@h"; without both " <" and
    	// ">" the whole value becomes the name and the email is cleared.
    	if(requestedProperty == 0) // Parse value into name and email
        {
            int emailStartPos = value.indexOf(" <");
            int emailEndPos = value.indexOf(">");

            if (emailStartPos == -1 || emailEndPos == -1)
            {
                setAuthorName(value);
                setAuthorEmail("");
            }
            else
            {
                setAuthorName(value.substring(0, emailStartPos));
                setAuthorEmail(value.substring(emailStartPos + 2,
                    emailEndPos));
            }
        }
        else if (requestedProperty == 1)
            setAuthorName(value);
        else if (requestedProperty == 2)
            setAuthorEmail(value);
    }
	
	/**
	 * Gets the links of this entry whose rel is a data service relation.
	 * Also picks up the edit link and the Etag while searching.
	 * @return The collection of links.
	 */
    public Vector getLinks()
    {
        // The list is built once per XML text; later calls return the cached Vector until
        // setXmlText clears it.
        if (links == null)
        {
            links = new Vector();

            if (node != null)
            {
                TreeNode node = this.node.getFirstChild();

                while (node != null)
                {
                	// Children are matched by element name without regard to case, so both "link"
                	// and "Link" count.
                	if (ODataClient2.equalsIgnoreCase("link", node.getName()))
                	{
                		String rel = getAttribute(node, "rel");
                		String href = getAttribute(node, "href");
                		if (rel != null)
                        {
                            // Only links whose rel starts with the data-services scheme prefix are
                            // collected; edit and edit-media links only set editLink and etag.
                            if (rel.startsWith("http://schemas.microsoft.com"))
                            	links.add(new AtomLink(getAttribute(node, "title"), href, rel));
                            else if (rel.equals("edit"))
                            {
                                editLink = href;
                                // The first non-empty etag in document order wins, whether it
                                // comes from an edit or an edit-media link.
                                if (!ODataClient2.isNullOrEmpty(getAttribute(node, "etag")) && ODataClient2.isNullOrEmpty(etag))
                                	etag = getAttribute(node, "etag");
                            }
                            else if (rel.equals("edit-media"))
                            {
                                if (!ODataClient2.isNullOrEmpty(getAttribute(node, "etag")) && ODataClient2.isNullOrEmpty(etag))
                                	etag = getAttribute(node, "etag");
                            }
                        }
                	}
                	node = node.getNextSibling();
                }
            }
        }

        return links;
    }
    
    /**
     * Gets the serialized bytes of the entry.
     * @return The serialized entry.
     */
    public byte[] serialize(Vector ns, boolean useLinks)
    {
        XmlWriter2 writer = new XmlWriter2(null, new Object());
        String prefix = "";
        String dataPrefix = "";
        String metadataPrefix = "";

        writer.setIndent(" ");
        // With no namespaces given, the Atom, data and metadata namespaces are used under prefixes
        // "", "d" and "m"; an empty Vector passed in receives these three entries.
        if (ns == null || ns.size() <= 0)
        {
        	if (ns == null)
        		ns = new Vector();
        	ns.add(new NamespaceEntry("http://www.w3.org/2005/Atom", ""));
        	ns.add(new NamespaceEntry("http://schemas.microsoft.com/ado/2007/08/dataservices", "d"));
        	ns.add(new NamespaceEntry("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"));
        }
        
        writer.writeXmlDeclaration("1.0", true, true);

        // A node without a namespace URI is given the Atom namespace on the tree node itself, not
        // only in the output.
        if (ODataClient2.isNullOrEmpty(node.getUri()))
        	node.setUri("http://www.w3.org/2005/Atom");
        writer.writeStartElement(node.getName(), node.getUri());
        
        // Each entry becomes an xmlns attribute, and the Atom, data and metadata prefixes are
        // taken by namespace match; if several entries share a namespace, the last one sets the
        // prefix.
        for (int x = 0; x < ns.size(); x++)
        {
        	NamespaceEntry nse = (NamespaceEntry)ns.get(x);
        	String attr = "xmlns";
        	if(!ODataClient2.isNullOrEmpty(nse.getPrefix()))
        		attr += ":" + nse.getPrefix();
            writer.writeAttribute(attr, "", nse.getNamespace());
            if(ODataClient2.equalsIgnoreCase(nse.getNamespace(), "http://www.w3.org/2005/Atom"))
            	prefix = nse.getPrefix();
            else if(ODataClient2.equalsIgnoreCase(nse.getNamespace(), "http://schemas.microsoft.com/ado/2007/08/dataservices"))
            	dataPrefix = nse.getPrefix();
            else if(ODataClient2.equalsIgnoreCase(nse.getNamespace(), "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
            	metadataPrefix = nse.getPrefix();
        }
        
        // The colon is added only to non-empty prefixes, so the default namespace gives "id" while
        // prefix "d" gives "d:Name".
        if(!ODataClient2.isNullOrEmpty(prefix))
        	prefix = prefix + ":";
        if(!ODataClient2.isNullOrEmpty(dataPrefix))
        	dataPrefix = dataPrefix + ":";
        if(!ODataClient2.isNullOrEmpty(metadataPrefix))
        	metadataPrefix = metadataPrefix + ":";
        String strTemp;

        strTemp = getId();
        if (!ODataClient2.isNullOrEmpty(strTemp))
        {
            writer.writeElement(prefix + "id",
                "http://www.w3.org/2005/Atom", strTemp);
        }

        // The title is always written, even when empty, while the id and the summary appear only
        // when they are non-empty.
        writer.writeStartElement(prefix + "title",
            "http://www.w3.org/2005/Atom");
        writer.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
        writer.writeCharacters(getTitle());
        writer.writeEndElement();

        strTemp = getSummary();
        if (!ODataClient2.isNullOrEmpty(strTemp))
        {
            writer.writeStartElement(prefix + "summary",
                "http://www.w3.org/2005/Atom");
            writer.writeAttribute("type", "http://www.w3.org/2005/Atom",
                "text");
            writer.writeCharacters(strTemp);
            writer.writeEndElement();
        }
        
        strTemp = getAuthorEmail();

        // The author element and its name are always written; the email is added only when
        // present.
        writer.writeStartElement(prefix + "author",
            "http://www.w3.org/2005/Atom");
        writer.writeElement(prefix + "name",
            "http://www.w3.org/2005/Atom", getAuthorName());
        if (!ODataClient2.isNullOrEmpty(strTemp))
        {
            writer.writeElement(prefix + "email",
                "http://www.w3.org/2005/Atom", strTemp);
        }
        writer.writeEndElement();
        
        // Only the collected data-service links are written here; edit and edit-media links never
        // appear in the output.
        if (useLinks)
        {
			// Write the links found in the entry
			getLinks();
			for (int x = 0; x < links.size(); x++)
			{
				AtomLink link = (AtomLink)links.get(x);
	            writer.writeStartElement(prefix + "link", "http://www.w3.org/2005/Atom");
	            writer.writeAttribute("rel", "http://www.w3.org/2005/Atom", link.getRel());
	            writer.writeAttribute("title", "http://www.w3.org/2005/Atom", link.getTitle());
	            writer.writeAttribute("href", "http://www.w3.org/2005/Atom", link.getHref());
	            writer.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/atom+xml;type=entry");
	            writer.writeEndElement();
			}
        }

        strTemp = getCategory();
        if (!ODataClient2.isNullOrEmpty(strTemp))
        {
            writer.writeStartElement(prefix + "category",
                "http://www.w3.org/2005/Atom");
            writer.writeAttribute("term", "http://www.w3.org/2005/Atom",
                strTemp);
            writer.writeAttribute("scheme", "http://www.w3.org/2005/Atom",
                "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
            writer.writeEndElement();
        }

        // Properties sit inside a content element of type application/xml, under the metadata
        // properties element.
        writer.writeStartElement(prefix + "content", "http://www.w3.org/2005/Atom");
        writer.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/xml");

        writer.writeStartElement(metadataPrefix + "properties",
            "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

        getProperties();
        if (properties.size() > 0)
        {
			// Sorting puts properties with a shared path prefix next to each other, which lets
			// writeProperty reuse their open parent elements.
			sortProperties(properties);
	        Vector nameStack = new Vector();
	        ConfigItem prop;
	
	        for(int x = 0; x < properties.size(); x++)
	        {
	            prop = (ConfigItem)properties.get(x);
	
	            // writeProperty leaves the innermost element open, so the attributes and text that
	            // follow land on that element.
	            writeProperty(writer, dataPrefix, prop.getTitle(), nameStack);
	            // collectProperties stores the type attribute in the comment and the null="true"
	            // flag in the secret flag, so here they go back out as the metadata type and null
	            // attributes instead of a value.
	            if (!ODataClient2.isNullOrEmpty(prop.getComment()))
	            	writer.writeAttribute(metadataPrefix + "type", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", prop.getComment());
	            if (prop.isSecret())
	            	writer.writeAttribute(metadataPrefix + "null", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "true");
	            else
	            	writer.writeCharacters(prop.getValue());
	        }
	
	        // Closes the elements still open for the last property before properties, content and
	        // the entry are closed.
	        while (nameStack.size() > 0)
	        {
	            writer.writeEndElement();
	            nameStack.removeElementAt(nameStack.size() - 1);
	        }
        }
        
        // The three closes end properties, content and the root entry, in that order.
        writer.writeEndElement();
        writer.writeEndElement();
        writer.writeEndElement();

        return writer.toByteArray();

    }
    
    /**
     * Opens the elements for a slash path, reusing any prefix still open from the previous
     * property. For example, with stack [Address, City], "Address/Zip" matches one level, closes
     * City and opens Zip, leaving [Address, Zip]. An empty name throws code 906.
     */
    private void writeProperty(XmlWriter2 writer, String prefix, String strProperty, Vector nameStack)
    {
		if (ODataClient2.isNullOrEmpty(strProperty))
			throw new CodedException2(906, "Name cannot be empty.");

		String[] subProps = StringCodec2.split(strProperty, "/");
		int i = 0;

		// Path segments are compared without regard to case, so "address" reuses an open "Address"
		// element.
		while (i < nameStack.size() && i < subProps.length && ODataClient2.equalsIgnoreCase(subProps[i], (String)nameStack.get(i)))
			i++;

		while (nameStack.size() > i)
		{
			writer.writeEndElement();
			nameStack.removeElementAt(nameStack.size() - 1);
		}

		for (; i < subProps.length; i++)
		{
			writer.writeStartElement(prefix + subProps[i], "http://schemas.microsoft.com/ado/2007/08/dataservices");
			nameStack.add(subProps[i]);
		}
	}
    
    /**
     * A bubble sort that moves smaller titles toward the front and stops after a pass with no
     * swap. compareTo is case-sensitive, so "Zip" sorts before "address".
     */
    private void sortProperties(Vector props)
    {
    	if(props != null && props.size() > 1)
    	{
    		boolean done = false;
            for (int i = 0; i < props.size() - 1 && !done; i++)
            {
                done = true;
                for (int j = props.size() - 1; j > i; j--)
                {
                    if (((ConfigItem)props.get(j)).getTitle().compareTo(((ConfigItem)props.get(j-1)).getTitle()) < 0)
                    {
                    	Object tmp;
                    	tmp = props.get(j);
                    	props.removeElementAt(j);
                    	props.insertElementAt(tmp, j-1);
                        done = false;
                    }
                }
            }
    	}
    }
    
	@Override
	public void setPropertyValue(String path, String value)
	{
		// Only the property cache is dropped, because a property change leaves the links, edit
		// link and etag alone.
		super.setPropertyValue(path, value);
		
		properties = null;
	}
    
    /**
     * Gets the properties of the entry.
     * @return The collection of all properties
     */
    public Vector getProperties()
    {
        // Scanning stops at the first content child, used only when getKind() returns 3, or at the
        // first properties child; if neither exists, the list stays empty.
        if (properties == null && node != null)
        {
        	properties = new Vector();
        	
        	if (node != null)
            {
                TreeNode node = this.node.getFirstChild();

                while (node != null)
                {
                	if (ODataClient2.equalsIgnoreCase("content", node.getName()) && getKind() == 3)
                	{
                		// findChild may return null when content has no properties child, and
                		// collectProperties returns at once in that case.
                		collectProperties(node.findChild("properties"), "", "/content/properties/");
                        break;
                	}
                	else if (ODataClient2.equalsIgnoreCase("properties", node.getName()))
                	{
                		collectProperties(node, "", "/properties/");
                        break;
                	}
                	
                	node = node.getNextSibling();
                }
            }
        }

        return properties;
    }
    
    /**
     * Elements with children become path segments and only leaves become items. For example, a
     * leaf City under Address gives title "Address/City" and unit baseUri + strType +
     * "Address/City".
     */
    private void collectProperties(TreeNode node, String currSub, String strType)
    {
    	if (node == null)
    		return;
    	
    	// The trailing slash is added once, so a leaf name joins the prefix as "Address/City" and
    	// not "AddressCity".
    	if (!ODataClient2.isNullOrEmpty(currSub) && !currSub.endsWith("/"))
    		currSub += "/";
    	
    	TreeNode next = node.getFirstChild();
    	while(next != null)
    	{
    		if (next.getChildCount() > 0)
    		{
    			collectProperties(next, currSub+next.getName(), strType);
    		}
    		else
    		{
    			ConfigItem item = new ConfigItem();
    			item.setTitle(currSub+next.getName());
    			item.setComment(getAttribute(next, "type"));
    			item.setSecret(ODataClient2.equalsIgnoreCase(getAttribute(next, "null"), "true"));
                item.setValue(next.getText());
                // The name field holds the leaf's raw attributes, and the unit field holds the URI
                // built from the base URI, the type path and the property path.
                item.setName(attributesToString(next));
                item.setUnit(baseUri+strType+currSub+next.getName());

    			properties.add(item);
    		}
    		next = next.getNextSibling();
    	}
    }
    
    /**
     * A missing attribute yields "", never null, so callers can test it with isNullOrEmpty.
     */
    private String getAttribute(TreeNode node, String attr)
    {
		XmlAttribute oValue = findAttribute(node.matchers, attr);
		
		if(oValue == null)
			return "";
		
		return oValue.getValue();
	}
    
    /**
     * Builds a space-separated list of name="value" pairs, such as a="1" b="2", with trim removing
     * the trailing space; a node without attributes gives "".
     */
    private String attributesToString(TreeNode node)
    {
    	String result = "";
    	
    	XmlAttribute oValue;
    	for(int i = 0; i < node.matchers.size(); i++)
    	{
    		oValue = (XmlAttribute)node.matchers.elementAt(i);
    		result += oValue.getName()+"=\""+oValue.getValue()+"\" ";
    	}

        return result.trim();
	}
}
