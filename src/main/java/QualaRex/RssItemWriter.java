/*
 * Writes one RSS item whose header is a title and a description chosen from response parameters.
 * shouldSkipTag returns true for tag names that begin with any of the four content tags.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 *  This class writes items as RSS.
 */
class RssItemWriter extends XmlDataWriter
{
	protected Vector contentTags = new Vector();

	
	RssItemWriter()
	{
		contentTags.add("rss:title");
		contentTags.add("rss:description");
		contentTags.add("atom:content");
		contentTags.add("atom:title");
	}
	
	@Override
	protected String getRootTag()
	{
		return "item";
	}
	
	@Override
	protected String getPrefix()
	{
		return "rss";
	}

	@Override
	protected void writeHeader(OutputStreamWriter osw) throws FunctionException, IOException
	{
		ColumnMetadata acc = getContext().getResponse();
		
		String rss_description = acc.getParameter("rss:description");
		String rss_title = acc.getParameter("rss:title");
		
		// The description falls back from rss:description to atom:content and then to the text of
		// output; null and empty are treated alike.
		if (rss_description == null || rss_description.equals("")) rss_description = acc.getParameter("atom:content");
		if (rss_description == null || rss_description.equals("")) rss_description = output.toString();

		// The title follows the same pattern and ends with the literal Untitled Item.
		if (rss_title == null || rss_title.equals("")) rss_title = acc.getParameter("atom:title");
		if (rss_title == null || rss_title.equals("")) rss_title = "Untitled Item";
				
		StringBuffer rss = new StringBuffer();
		
		writeTag(rss, "title", rss_title);
		writeTag(rss, "description", rss_description);
		
		osw.write(rss.toString());
	}

	@Override
	protected boolean shouldSkipTag(String name)
	{
		// If the XML has a tag that directly affects the RSS content, skip it.

		for (int i = 0; i < contentTags.size(); i++) {
			// Matching is by prefix, so a tag such as rss:titleText is skipped as well as
			// rss:title.
			if (name.startsWith((String)contentTags.get(i))) return true;
		}

		return false;
	}
}
