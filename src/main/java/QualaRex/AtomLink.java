package QualaRex;

/**
 * A link of an Atom entry: its title, href and rel.
 */
public class AtomLink
{
	private String title;
	private String href;
	private String rel;

	public AtomLink(String title, String href, String rel)
	{
		this.title = title;
		this.href = href;
		this.rel = rel;
	}

	public String getTitle()
	{
		return title;
	}

	public String getHref()
	{
		return href;
	}

	public String getRel()
	{
		return rel;
	}
}
