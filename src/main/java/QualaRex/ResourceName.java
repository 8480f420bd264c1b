/*
 * Holds a name with an optional prefix and path, keeping qualifiedName as "prefix:name" or the
 * bare name. Lookup strings are matched against any of these forms.
 */
package QualaRex;

class ResourceName
{
    public String name;
    public String prefix;
    public String path;
    public String qualifiedName;

    public ResourceName()
    {
        name="";
        prefix="";
        path="";
        qualifiedName="";
    }

    public ResourceName(String ncname)
    {
        name = ncname;
        prefix="";
        path="";
        qualifiedName=ncname;
    }

    public ResourceName(String p,String n,String x)
    {
        name = n;
        path = x;
        setPrefix(p);
    }

    /**
     * Takes qualifiedName as given; it is not rebuilt from prefix and name.
     */
    public ResourceName(String p,String n,String q,String a)
    {
        name=n;
        prefix=p;
        path=q;
        qualifiedName=a;
    }

    public ResourceName(ResourceName copy)
    {
       name = copy.name;
       prefix = copy.prefix;
       path = copy.path;
       qualifiedName = copy.qualifiedName;
    }

    /** Returns the full path of the file name.
    */
    public String fullPath()
    {
        String filename = name;

        // A slash is added only between a non-empty path and the name: "a/b" with "c" gives
        // "a/b/c", "a/" gives "a/c", and an empty path gives "c".
        if (path.length() > 0 && !path.endsWith("/"))
        {
            filename = "/" + filename;
        }
        return path + filename;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
        if (this.prefix.length() > 0)
            this.qualifiedName = this.prefix + ":" + this.name;
        else
            this.qualifiedName = this.name;
    }

    public void setName(String name)
    {
        this.name = name;
        // Rebuilds qualifiedName with the new name; assigning name directly would leave it stale.
        setPrefix(this.prefix);
    }

    public boolean matches(String value)
    {
        // All three comparisons ignore case, and value must be non-null for the last one.
        return (qualifiedName.equalsIgnoreCase(value) ||
            name.equalsIgnoreCase(value) ||
            value.equalsIgnoreCase(fullPath()));
    }
}
