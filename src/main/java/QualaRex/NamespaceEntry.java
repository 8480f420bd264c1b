package QualaRex;

/**
 * A namespace declaration: a prefix (empty for the default namespace) bound to a URI, and whether
 * the declaration has been written out yet.
 */
public class NamespaceEntry
{
	private String uri;
	private String prefix;
	private boolean declared = false;

	public NamespaceEntry(String uri, String prefix)
	{
		this.uri = uri == null ? "" : uri;
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getUri()
	{
		return uri;
	}

	public String getNamespace()
	{
		return uri;
	}

	public String getPrefix()
	{
		return prefix;
	}

	/** The prefix, the name the declaration is found under. */
	public String getName()
	{
		return prefix;
	}

	public boolean hasUri(String value)
	{
		return uri.equals(value);
	}

	public boolean hasNamespace(String value)
	{
		return uri.equals(value);
	}

	public boolean isDeclared()
	{
		return declared;
	}

	public void setDeclared(boolean value)
	{
		declared = value;
	}
}
