package QualaRex;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads an RSS or Atom feed given in pieces (parse, parseText, parseLine): the channel (feed)
 * title, description and link go to the _meta item, each complete item (entry) is handed to the
 * context's current callback as an item whose attributes are its child elements (rss:title,
 * rss:link ..., prefix:name for other namespaces). An rsb:error element in the feed is kept as the
 * error code and message.
 */
class FeedParser
{
	private RequestContext context;
	private StringBuilder pending = new StringBuilder();
	private boolean channelRead = false;
	private String errorCode = null;
	private String errorMessage = null;

	public FeedParser()
	{
	}

	public FeedParser(RequestContext context)
	{
		this.context = context;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void parse(byte[] data) throws FunctionException
	{
		if (data != null)
			parseText(new String(data, StandardCharsets.UTF_8));
	}

	public void parseLine(String line) throws FunctionException
	{
		parseText(line + "\n");
	}

	public void parse(String data) throws FunctionException
	{
		parseText(data);
	}

	/**
	 * Adds a piece of the feed; every item completed by it is handed on.
	 */
	public void parseText(String data) throws FunctionException
	{
		if (data == null)
			return;
		pending.append(data);
		while (true)
		{
			String text = pending.toString();
			int[] item = findElement(text, "item");
			int[] entry = findElement(text, "entry");
			int[] found = (item == null) ? entry : (entry == null || item[0] < entry[0]) ? item : entry;
			if (!channelRead)
			{
				int start = (found == null) ? -1 : found[0];
				String head = start == -1 ? text : text.substring(0, start);
				if (start != -1 || head.indexOf("</channel>") != -1 || head.indexOf("</feed>") != -1)
				{
					readChannel(head);
					channelRead = true;
				}
			}
			readError(text);
			if (found == null)
				return;
			AttributeItem parsed = new AttributeItem("feed_item");
			parse(parsed, text.substring(found[0], found[1]));
			pending.delete(0, found[1]);
			if (context != null)
				context.emitItem(parsed);
		}
	}

	/**
	 * Start and end of the first complete element of the name, or null.
	 */
	private static int[] findElement(String text, String name)
	{
		int start = indexOfTag(text, name, 0);
		if (start == -1)
			return null;
		int close = text.indexOf("</" + name + ">", start);
		if (close == -1)
		{
			int gt = text.indexOf('>', start);
			if (gt != -1 && text.charAt(gt - 1) == '/')
				return new int[] { start, gt + 1 };
			return null;
		}
		return new int[] { start, close + name.length() + 3 };
	}

	private static int indexOfTag(String text, String name, int from)
	{
		int at = text.indexOf("<" + name, from);
		while (at != -1)
		{
			int after = at + name.length() + 1;
			if (after < text.length() && (text.charAt(after) == '>' || text.charAt(after) == '/' || Character.isWhitespace(text.charAt(after))))
				return at;
			at = text.indexOf("<" + name, at + 1);
		}
		return -1;
	}

	private void readChannel(String head) throws FunctionException
	{
		if (context == null)
			return;
		AttributeItem meta = context.getMetaItem();
		String[] names = { "title", "description", "link", "subtitle" };
		for (int i = 0; i < names.length; i++)
		{
			int[] e = findElement(head, names[i]);
			if (e != null)
				meta.setAttribute("rss:" + (names[i].equals("subtitle") ? "description" : names[i]), InfoParser.decodeEntities(innerText(head.substring(e[0], e[1]))));
		}
	}

	private void readError(String text)
	{
		int[] e = findElement(text, "rsb:error");
		if (e == null || errorCode != null)
			return;
		String body = text.substring(e[0], e[1]);
		int[] code = findElement(body, "rsb:ecode");
		int[] msg = findElement(body, "rsb:emessage");
		errorCode = code == null ? "rsb:error" : InfoParser.decodeEntities(innerText(body.substring(code[0], code[1])));
		errorMessage = msg == null ? innerText(body) : InfoParser.decodeEntities(innerText(body.substring(msg[0], msg[1])));
	}

	private static String innerText(String element)
	{
		int gt = element.indexOf('>');
		int lt = element.lastIndexOf("</");
		if (gt == -1 || lt < gt)
			return "";
		String inner = element.substring(gt + 1, lt);
		if (inner.startsWith("<![CDATA[") && inner.endsWith("]]>"))
			inner = inner.substring(9, inner.length() - 3);
		return inner;
	}

	/**
	 * Reads one item (entry) element into the item: each child element becomes an attribute.
	 */
	public void parse(AttributeItem item, String xml) throws FunctionException
	{
		InfoParser parser = new InfoParser();
		parser.parse(xml);
		ElementNode root = parser.root;
		if (root == null)
			return;
		Vector children = root.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			ElementNode child = (ElementNode) children.elementAt(i);
			String name = child.getFullName();
			if (name.indexOf(':') == -1)
				name = "rss:" + name;
			String value;
			if (child.getChildCount() > 0)
			{
				// a nested element (atom content with properties) gives its children
				Vector inner = child.getChildren();
				for (int j = 0; j < inner.size(); j++)
				{
					ElementNode p = (ElementNode) inner.elementAt(j);
					item.setAttribute(p.getFullName().indexOf(':') == -1 ? p.getLocalName() : p.getFullName(), InfoParser.decodeEntities(p.getText()));
				}
				continue;
			}
			value = InfoParser.decodeEntities(child.getText());
			if (value.length() == 0)
				for (int a = 0; a < child.attributes.size(); a++)
				{
					XmlAttribute attr = (XmlAttribute) child.attributes.elementAt(a);
					if (attr.getName().equals("href"))
						value = attr.getValue();
				}
			item.setAttribute(name + "#", value);
		}
	}
}
