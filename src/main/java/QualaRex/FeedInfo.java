package QualaRex;

/**
 * The feed-level data of an Atom feed: id, title, subtitle, updated, author and the self and
 * next links.
 */
public class FeedInfo
{
	private String id = "";
	private String title = "";
	private String subtitle = "";
	private String updated = "";
	private String authorName = "";
	private String authorEmail = "";
	private String selfLink = "";
	private String nextLink = "";

	/**
	 * Reads the feed element's own children; the entries are left to the caller.
	 */
	public void load(TreeNode feed)
	{
		if (feed == null)
			return;
		for (TreeNode n = feed.getFirstChild(); n != null; n = n.getNextSibling())
		{
			String name = n.getName();
			if (name.equals("id"))
				id = n.getText();
			else if (name.equals("title"))
				title = n.getText();
			else if (name.equals("subtitle"))
				subtitle = n.getText();
			else if (name.equals("updated"))
				updated = n.getText();
			else if (name.equals("author"))
			{
				TreeNode c = n.findChild("name");
				authorName = c == null ? "" : c.getText();
				c = n.findChild("email");
				authorEmail = c == null ? "" : c.getText();
			}
			else if (name.equals("link"))
			{
				String href = attribute(n, "href");
				if (attribute(n, "rel").equals("self"))
					selfLink = href;
				else if (attribute(n, "rel").equals("next"))
					nextLink = href;
			}
		}
	}

	private static String attribute(TreeNode n, String name)
	{
		for (int i = 0; i < n.matchers.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) n.matchers.get(i);
			if (a.matchesName(name))
				return a.getValue();
		}
		return "";
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getUpdated()
	{
		return updated;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public String getAuthorEmail()
	{
		return authorEmail;
	}

	public String getSelfLink()
	{
		return selfLink;
	}

	public String getNextLink()
	{
		return nextLink;
	}
}
