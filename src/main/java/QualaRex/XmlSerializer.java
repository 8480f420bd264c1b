package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the attributes of an item as XML elements (prefix:name, a value list as repeated
 * elements). The item is wrapped in an item element (entry in Atom mode) unless emitWrapper is
 * off; attributes whose prefix is not declared in prefixes are written under the x prefix.
 * In Atom mode rss:title, rss:link and rss:description become title, link href and summary.
 */
class XmlSerializer
{
	boolean atomMode = false;
	boolean emitWrapper = true;
	private Hashtable prefixes;
	private boolean header;
	private AttributeItem item;

	/**
	 * @param header true for the attributes of the feed itself rather than of one item
	 */
	XmlSerializer(Hashtable prefixes, boolean header, AttributeItem item)
	{
		this.prefixes = prefixes;
		this.header = header;
		this.item = item;
	}

	String serialize()
	{
		StringBuilder sb = new StringBuilder();
		String wrapper = atomMode ? "entry" : "item";
		if (emitWrapper && !header)
			sb.append('<').append(wrapper).append('>');
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.elementAt(i);
			if (name.startsWith("_"))
				continue;
			Vector values = item.lookupValues(name, false);
			for (int v = 0; values != null && v < values.size(); v++)
				sb.append(element(name, (String) values.elementAt(v)));
		}
		if (emitWrapper && !header)
			sb.append("</").append(wrapper).append('>');
		return sb.toString();
	}

	private String element(String name, String value)
	{
		String escaped = FileUtil2.escapeXml(value == null ? "" : value);
		if (atomMode && name.startsWith("rss:"))
		{
			String local = name.substring(4);
			if (local.equals("link"))
				return "<link href=\"" + escaped + "\"/>";
			if (local.equals("description"))
				local = "summary";
			return "<" + local + ">" + escaped + "</" + local + ">";
		}
		String tag = name;
		int colon = name.indexOf(':');
		if (colon == -1)
			tag = "x:" + name;
		else if (prefixes != null && prefixes.get(name.substring(0, colon)) == null && !name.startsWith("rss:"))
			tag = "x:" + name.substring(colon + 1);
		else if (name.startsWith("rss:"))
			tag = name.substring(4);
		return "<" + tag + ">" + escaped + "</" + tag + ">";
	}
}
