package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes a cached feed: the header item as the RSS channel and each item as an RSS item, in the
 * form FeedParser reads back.
 */
class FeedWriter
{
	public AttributeItem header = null;
	public OutputStream output = null;
	private boolean started = false;

	private void write(String text) throws FunctionException
	{
		try
		{
			output.write(StringCodec2.toBytes(text));
		}
		catch (IOException e)
		{
			throw new FunctionException("rsb:cache", "Unable to write the cached feed: " + e.getMessage());
		}
	}

	private void start() throws FunctionException
	{
		if (started)
			return;
		started = true;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		if (header != null)
		{
			Vector names = header.searchItems((String) null, false);
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.elementAt(i);
				if (name.startsWith("rss:"))
					sb.append(RssFeedWriter.element(name.substring(4), header.getFirstValue(name, false))).append('\n');
			}
		}
		write(sb.toString());
	}

	public void writeItem(RequestContext context, AttributeItem item) throws FunctionException
	{
		start();
		StringBuilder sb = new StringBuilder("<item>\n");
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			String tag = name.startsWith("rss:") ? name.substring(4) : name;
			Vector values = item.lookupValues(name, false);
			for (int v = 0; values != null && v < values.size(); v++)
				sb.append("  ").append(RssFeedWriter.element(tag, (String) values.elementAt(v))).append('\n');
		}
		sb.append("</item>\n");
		write(sb.toString());
	}

	public void writeError(RequestContext context, FunctionException e) throws FunctionException
	{
		start();
		write("<rsb:error xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + RssFeedWriter.element("rsb:ecode", e.getCode())
			+ RssFeedWriter.element("rsb:emessage", e.getMessage()) + "</rsb:error>\n");
	}

	public void writeEnd(RequestContext context) throws FunctionException
	{
		start();
		write("</channel>\n</rss>\n");
	}
}
