package QualaRex;

import java.util.Vector;

/**
 * Represents a qualified XML name with its prefix, namespace URI and the
 * namespace declarations that belong to it.
 */
public class Namespace
{
	/** The name without a namespace prefix. */
	public String localName;
	
	/** The namespace prefix. */
	public String prefix;
	
	/** The namespace URI. */
	public String uri;
	
	/** Indicates if this name has been declared. */
	public boolean declared;
	
	/** The namespace declarations specific to this name. */
	public Vector attributes = new Vector();
	
	/**
	 * Creates an empty declaration.
	 */
	public Namespace ()
	{
		// All three parts start empty, so qualifiedName returns the bare local name.
		this("", "", "");
	}	

	/**
	 * Creates a declaration.
	 */
	public Namespace (String prefix, String localName, String uri)
	{
		this.localName = localName;
		this.uri = uri;
		this.prefix = prefix;
	}	
	
	/**
	 * Returns the qualified name based on the prefix.
	 */
	public String qualifiedName ()
	{
		// Throws if prefix is null, because only the empty string counts as "no prefix".
		if (prefix.length() > 0)
			return prefix + ":" + localName;
		else
			return localName;
	}
	

	/**
	 * Adds a namespace declaration with the specified prefix and URI.
	 */
	public XmlNamespace addAttribute(String prefix, String uri)
	{
		// The constructor takes the URI first and the prefix second, the reverse of this method's
		// parameters.
		XmlNamespace ns = new XmlNamespace(uri,prefix);
		this.attributes.add(ns);
		return ns;
	}
	
	
	/**
	 * Returns the most recently added declaration with the specified URI, or null.
	 */
	public XmlNamespace findAttribute(String uri)
	{
		// Scans backwards so that a later declaration of the same URI shadows an earlier one.
		for (int i=attributes.size()-1; i >= 0; i--)
		{
			XmlNamespace ns = (XmlNamespace)attributes.get(i);
			// Throws if a stored declaration has a null URI.
			if (ns.getUri().equals(uri))
				return ns;
		}
		
		return null;
	}
	
}
