package QualaRex;

/**
 * The name of a parsed script element. prefix holds the qualified tag name (rsb:set), the form
 * the tag handlers compare it in; rawName and localName hold the name without the prefix.
 */
class QualifiedName
{
	String prefix = "";
	String localName = "";
	String rawName = "";
	String fullName = "";
	String uri = "";
	String namespaceUri = "";

	QualifiedName()
	{
	}

	QualifiedName(QualifiedName other)
	{
		if (other != null)
		{
			prefix = other.prefix;
			localName = other.localName;
			rawName = other.rawName;
			fullName = other.fullName;
			uri = other.uri;
			namespaceUri = other.namespaceUri;
		}
	}

	QualifiedName(String fullName, String localName, String uri, String prefix)
	{
		this.fullName = fullName;
		this.localName = localName;
		this.rawName = localName;
		this.uri = uri;
		this.namespaceUri = uri;
		this.prefix = prefix;
	}

	QualifiedName(String fullName, String localName, String uri)
	{
		this(fullName, localName, uri, fullName);
	}

	String getPrefix()
	{
		return prefix;
	}

	String getUri()
	{
		return uri;
	}

	String getFullName()
	{
		return fullName;
	}

	void setRawName(String rawName)
	{
		this.rawName = rawName;
	}

	void setLocalName(String localName)
	{
		this.localName = localName;
		int colon = fullName == null ? -1 : fullName.indexOf(':');
		fullName = (colon == -1) ? localName : fullName.substring(0, colon + 1) + localName;
	}

	/**
	 * True for the full name, the local name, or * as the local part (rsb:*).
	 */
	boolean matches(String name)
	{
		if (name == null)
			return false;
		if (name.equals(fullName) || name.equals(localName))
			return true;
		int colon = name.indexOf(':');
		if (colon != -1 && name.substring(colon + 1).equals("*"))
			return fullName != null && fullName.startsWith(name.substring(0, colon + 1));
		return false;
	}
}
