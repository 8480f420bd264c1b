/*
 * Holds an XML attribute's name, namespace, prefix and value, and renders it as prefix:name
 * followed by the quoted value. Compared with a String, equality matches the plain or prefixed
 * name. Compared with another attribute, it compares namespace and name.
 */
package QualaRex;

public class XmlAttribute extends AbstractCryptoObject
{
    String name;
    String namespace;
    String prefix;
    String value;

    public XmlAttribute (String name, String ns, String prefix, String val)
    {
        this.name      = name;
        this.namespace = ns;
        this.prefix    = prefix;
        this.value     = val;
    }

    public XmlAttribute ()
    {
        this.name      = "";
        this.namespace = "";
        this.prefix    = "";
        this.value     = "";
    }

    public String getName ()
    {
        return name;
    }

    public String getPrefix ()
    {
        return prefix;
    }

    public String getValue ()
    {
        return value;
    }

    public boolean matchesName (String nm)
    {
        // A colon after the first character marks a qualified name, so p:id matches only prefix p
        // with name id; a leading colon falls through to plain name matching.
        if (nm.indexOf (":") > 0)
            return nm.equals (prefix+":"+name);

        return nm.equals (name);
    }

    @Override
    public boolean equals (Object o)
    {
        if (o instanceof String)
            return this.matchesName ((String)o);

        if (o instanceof XmlAttribute)
        {
            XmlAttribute a = (XmlAttribute)o;
            // Prefix and value are ignored, so attributes that differ only in prefix compare
            // equal.
            return namespace.equals (a.namespace) && name.equals (a.name);
        }

        return super.equals (o);
    }

    @Override
    public int hashCode ()
    {
        return super.hashCode ();
    }

    @Override
    public String toString ()
    {
        StringBuffer sb = new StringBuffer ();

        if (prefix.length () > 0)
        {
            sb.append (prefix+":");
        }

        // Single quotes are used when a double quote appears after the first character, so say
        // "hi" renders as name='say "hi"'.
        char c = (value.indexOf ("\"") > 0 ? '\'' : '\"');

        sb.append (name + "=" + c + value + c);

        return sb.toString ();
    }

    @Override
    public Object clone ()
        throws CloneNotSupportedException
    {
        return super.clone ();
    }
}
