package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the pushed items as an RSS 2.0 feed: the channel title, description and link come from
 * the _meta item (rss:title ...), each item becomes an item element with one child element per
 * attribute (prefix:name, the rss: prefix dropped).
 * As FeedResponder drives the writers, writeEnd comes before the first item and writeStart
 * after the last one.
 */
class RssFeedWriter implements RecordWriter2
{
	private boolean started = false;

	protected void write(RequestContext context, String text) throws FunctionException
	{
		OutputStream out = context.outputStream;
		if (out == null)
			return;
		try
		{
			out.write(StringCodec2.toBytes(text));
			out.flush();
		}
		catch (IOException e)
		{
			throw new FunctionException("rsb:write_response", "Unable to write the feed: " + e.getMessage());
		}
	}

	static String element(String name, String value)
	{
		return "<" + name + ">" + FileUtil2.escapeXml(value == null ? "" : value) + "</" + name + ">";
	}

	protected void header(RequestContext context) throws FunctionException
	{
		if (started)
			return;
		started = true;
		AttributeItem meta = context.getMetaItem();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"");
		Hashtable prefixes = new Hashtable();
		collectPrefixes(meta, prefixes);
		for (java.util.Enumeration e = prefixes.keys(); e.hasMoreElements();)
		{
			String p = (String) e.nextElement();
			sb.append(" xmlns:").append(p).append("=\"").append(FileUtil2.escapeXml((String) prefixes.get(p))).append("\"");
		}
		sb.append(">\n<channel>\n");
		sb.append(element("title", meta.getFirstValue("rss:title", false))).append('\n');
		sb.append(element("description", meta.getFirstValue("rss:description", false))).append('\n');
		sb.append(element("link", meta.getFirstValue("rss:link", false))).append('\n');
		write(context, sb.toString());
	}

	private static void collectPrefixes(AttributeItem item, Hashtable prefixes)
	{
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			int colon = name.indexOf(':');
			if (colon > 0 && !name.startsWith("rss:"))
			{
				String p = name.substring(0, colon);
				String uri = item.getExtraAttribute(p);
				prefixes.put(p, uri == null ? "http://www.rssbus.com/ns?RsbOps/v2/" + p + "/" : uri);
			}
		}
	}

	public void process(RequestContext context, AttributeItem item) throws FunctionException
	{
		header(context);
		StringBuilder sb = new StringBuilder("<item>\n");
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith("_"))
				continue;
			String tag = name.startsWith("rss:") ? name.substring(4) : name;
			Vector values = item.lookupValues(name, false);
			for (int v = 0; values != null && v < values.size(); v++)
				sb.append("  ").append(element(tag, (String) values.elementAt(v))).append('\n');
		}
		sb.append("</item>\n");
		write(context, sb.toString());
	}

	public void writeError(RequestContext context, FunctionException e) throws FunctionException
	{
		header(context);
		write(context, "<item>\n  " + element("title", "Error: " + e.getCode()) + "\n  " + element("description", e.getMessage()) + "\n</item>\n");
	}

	/**
	 * Before the first item: the channel.
	 */
	public void writeEnd(RequestContext context) throws FunctionException
	{
		header(context);
	}

	/**
	 * After the last item: closes the channel.
	 */
	public void writeStart(RequestContext context) throws FunctionException
	{
		header(context);
		write(context, "</channel>\n</rss>\n");
	}
}
