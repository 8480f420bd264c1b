package QualaRex;

import java.util.Vector;

/**
 * Writes the pushed items as a page for phones: one list entry per item, with its title and
 * its other attributes.
 */
class PhoneWriter extends RssFeedWriter
{
	private boolean started = false;

	@Override
	protected void header(RequestContext context) throws FunctionException
	{
		if (started)
			return;
		started = true;
		String title = context.getMetaItem().getFirstValue("rss:title", false);
		write(context, MobilePage.header(title) + "<div data-role=\"page\">\n  <h1>" + MobilePage.escape(title) + "</h1>\n  <ul data-role=\"listview\">\n");
	}

	@Override
	public void process(RequestContext context, AttributeItem item) throws FunctionException
	{
		header(context);
		StringBuilder sb = new StringBuilder("    <li>");
		String title = item.getFirstValue("rss:title", false);
		if (title != null)
			sb.append("<h3>").append(MobilePage.escape(title)).append("</h3>");
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith("_") || name.equals("rss:title"))
				continue;
			sb.append("<p>").append(MobilePage.escape(name)).append(": ").append(MobilePage.escape(item.getFirstValue(name, false))).append("</p>");
		}
		sb.append("</li>\n");
		write(context, sb.toString());
	}

	@Override
	public void writeError(RequestContext context, FunctionException e) throws FunctionException
	{
		header(context);
		write(context, "    <li><h3>Error: " + MobilePage.escape(e.getCode()) + "</h3><p>" + MobilePage.escape(e.getMessage()) + "</p></li>\n");
	}

	@Override
	public void writeStart(RequestContext context) throws FunctionException
	{
		header(context);
		write(context, "  </ul>\n</div>\n" + MobilePage.footer());
	}
}
