/*
 * Holds a mutable namespace with prefix, uri and declared fields. equals also accepts a String,
 * and toString renders the namespace as an xmlns attribute.
 */
package QualaRex;

/**
 * Represents an instance of an XML namespace.
 *
 */
public class XmlNamespace extends ObjectBase
{
    private String prefix;
    private String uri;
    private boolean declared;
    
    /**
     * Creates an empty namespace.
     */
    public XmlNamespace()
    {
        // Both strings start empty and declared starts false.
        this("", "");    
    }
    
    /**
     * Creates a namespace with a prefix and uri.
     */
    public XmlNamespace(String prefix, String uri)
    {
        this.prefix = prefix;    
        this.uri = uri;
    }
    
    public String getPrefix()
	{
		return prefix;
	}
	
	public String getUri()
	{
		return uri;
	}
	
	public boolean isDeclared()
	{
		return declared;
	}
	
	public void setPrefix(String newValue)
	{
		prefix = newValue;
	}
	
	public void setUri(String newValue)
	{
		uri = newValue;
	} 
	
	public void setDeclared(boolean newValue)
	{
		declared = newValue;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof String)
		{
			String s = (String)o;
			if (s.indexOf(":") > 0)
			{
				// Here the comparison comes down to whether s equals prefix. For example, "a:b"
				// matches only the prefix "a:b".
				return (uri + ":" + s).equals(uri + ":" + prefix);
			}
			else
			{
				return s.equals(prefix);
			}
		}
		else
		{
			// A non-String argument falls back to ObjectBase equality, which hashCode also keeps.
			return super.equals(o);
		}
		
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("xmlns");
		// With uri "ns" and prefix "p", the result is xmlns:ns="p". A uri of "xmlns" drops the
		// suffix and gives xmlns="p".
		if (!uri.equals("xmlns"))
		{
			result.append(":" + uri);
		}
		result.append("=\"" + prefix + "\"");
		
		return result.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	public boolean matches(String matchedPrefix)
	{
		return BinaryCodec.stringsEqual(this.prefix, matchedPrefix);
	}
}
