package QualaRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an OFX document (OFX 1.x SGML, where leaf elements are not closed, or OFX 2.x XML) into
 * an element tree and walks it with a cursor. Paths are relative to the cursor: "A/B" goes down,
 * ".." goes up, "." stays, "[n]" is the n'th child (from 1), "A[n]" the n'th child named A, and a
 * path that starts with "/" starts from the document's root element.
 */
public class OfxReader2
{
	/** One element: a leaf holds text, an aggregate holds children. */
	public static class OfxElement
	{
		public String name;
		public String text = "";
		public OfxElement parent;
		public List<OfxElement> children = new ArrayList<OfxElement>();
		/** The attributes of the start tag (XML documents), as XmlAttribute. */
		public List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
		int start;
		int end;

		OfxElement(String name, OfxElement parent)
		{
			this.name = name;
			this.parent = parent;
		}

		public boolean matches(String n)
		{
			String local = name.indexOf(':') >= 0 ? name.substring(name.indexOf(':') + 1) : name;
			return name.equalsIgnoreCase(n) || local.equalsIgnoreCase(n);
		}

		public OfxElement findChild(String n)
		{
			for (OfxElement c : children)
				if (c.matches(n)) return c;
			return null;
		}
	}

	protected String source = "";
	protected OfxElement document = new OfxElement("", null);
	protected OfxElement current = document;

	/** Reads the text of a whole OFX document, headers included, and puts the cursor on its root. */
	public void parse(String text)
	{
		source = text == null ? "" : text;
		document = new OfxElement("", null);
		OfxElement open = document;
		int i = 0;
		int n = source.length();
		while (i < n)
		{
			int lt = source.indexOf('<', i);
			if (lt < 0) break;
			int gt = source.indexOf('>', lt);
			if (gt < 0) break;
			String tag = source.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!") || tag.length() == 0) continue;
			if (tag.startsWith("/"))
			{
				String name = tag.substring(1).trim();
				// SGML leaves are never closed, so a closing tag closes the nearest open element
				// of its name and everything opened inside it.
				for (OfxElement e = open; e != null && e != document; e = e.parent)
				{
					if (e.name.equalsIgnoreCase(name))
					{
						e.end = i;
						open = e.parent;
						break;
					}
				}
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty) tag = tag.substring(0, tag.length() - 1).trim();
			int sp = indexOfSpace(tag);
			String name = sp < 0 ? tag : tag.substring(0, sp);
			OfxElement e = new OfxElement(name, open);
			if (sp >= 0) readAttributes(e, tag.substring(sp));
			e.start = lt;
			open.children.add(e);
			if (empty)
			{
				e.end = i;
				continue;
			}
			int next = source.indexOf('<', i);
			String value = next < 0 ? source.substring(i) : source.substring(i, next);
			if (value.trim().length() > 0)
			{
				// A leaf: its text runs to the next tag; XML closes it right there.
				e.text = unescape(value.trim());
				i = next < 0 ? n : next;
				String close = "</" + name + ">";
				if (source.regionMatches(true, i, close, 0, close.length()))
					i += close.length();
				e.end = i;
			}
			else
			{
				e.end = n;
				open = e;
			}
		}
		current = root();
	}

	/** Reads the name="value" pairs of a start tag into the element's attributes. */
	private static void readAttributes(OfxElement e, String s)
	{
		int k = 0;
		while (true)
		{
			int eq = s.indexOf('=', k);
			if (eq < 0) return;
			String qname = s.substring(k, eq).trim();
			int q = eq + 1;
			while (q < s.length() && Character.isWhitespace(s.charAt(q))) q++;
			if (q >= s.length()) return;
			char quote = s.charAt(q);
			int endq = quote == '"' || quote == '\'' ? s.indexOf(quote, q + 1) : indexOfSpace(s.substring(q)) + q;
			if (endq < q) endq = s.length();
			String value = s.substring(quote == '"' || quote == '\'' ? q + 1 : q, endq);
			int colon = qname.indexOf(':');
			String prefix = colon >= 0 ? qname.substring(0, colon) : "";
			String local = colon >= 0 ? qname.substring(colon + 1) : qname;
			e.attributes.add(new XmlAttribute(local, "", prefix, unescape(value)));
			k = Math.min(endq + 1, s.length());
		}
	}

	private static int indexOfSpace(String s)
	{
		for (int k = 0; k < s.length(); k++)
			if (Character.isWhitespace(s.charAt(k))) return k;
		return -1;
	}

	static String unescape(String s)
	{
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			int semi = c == '&' ? s.indexOf(';', k) : -1;
			if (semi > k)
			{
				String ent = s.substring(k + 1, semi);
				String rep = null;
				if (ent.equals("amp")) rep = "&";
				else if (ent.equals("lt")) rep = "<";
				else if (ent.equals("gt")) rep = ">";
				else if (ent.equals("quot")) rep = "\"";
				else if (ent.equals("apos")) rep = "'";
				else if (ent.startsWith("#x")) rep = charRef(ent.substring(2), 16);
				else if (ent.startsWith("#")) rep = charRef(ent.substring(1), 10);
				if (rep != null)
				{
					sb.append(rep);
					k = semi;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The character a numeric reference names, or null when its digits do not parse. */
	private static String charRef(String digits, int radix)
	{
		try { return String.valueOf((char)Integer.parseInt(digits, radix)); }
		catch (NumberFormatException ex) { return null; }
	}

	/** The document's root element (OFX for an OFX document). */
	public OfxElement root()
	{
		return document.children.isEmpty() ? document : document.children.get(0);
	}

	/** Resolves a path from the cursor, or returns null when no element lies there. */
	protected OfxElement resolve(String path)
	{
		OfxElement e = current;
		if (path == null) return null;
		boolean first = false;
		if (path.startsWith("/"))
		{
			e = root();
			first = true;
		}
		for (String seg : path.split("/"))
		{
			seg = seg.trim();
			if (seg.length() == 0 || seg.equals(".")) continue;
			if (first)
			{
				first = false;
				// an absolute path may name the root element itself
				if (e.matches(seg)) continue;
			}
			if (seg.equals(".."))
			{
				e = e.parent;
				if (e == null || e == document) return null;
				continue;
			}
			String name = seg;
			int index = 1;
			int br = seg.indexOf('[');
			if (br >= 0 && seg.endsWith("]"))
			{
				name = seg.substring(0, br);
				try { index = Integer.parseInt(seg.substring(br + 1, seg.length() - 1).trim()); }
				catch (NumberFormatException ex) { return null; }
			}
			OfxElement found = null;
			int count = 0;
			for (OfxElement c : e.children)
			{
				if (name.length() == 0 || c.matches(name))
				{
					if (++count == index)
					{
						found = c;
						break;
					}
				}
			}
			if (found == null) return null;
			e = found;
		}
		return e;
	}

	/** Whether an element lies at the path. */
	public boolean exists(String path)
	{
		return resolve(path) != null;
	}

	/** Moves the cursor to the element at the path; fails with code 207 when there is none. */
	public void moveTo(String path)
	{
		OfxElement e = resolve(path);
		if (e == null)
			throw new CodedException(207, "The element '" + path + "' was not found below '" + getCurrentName() + "'.");
		current = e;
	}

	/** The text of the element under the cursor. */
	public String getText()
	{
		return current.text;
	}

	/** The name of the element under the cursor. */
	public String getCurrentName()
	{
		return current.name;
	}

	/** The OFX text of the element under the cursor, from its start tag to its end. */
	public String getCurrentHeader()
	{
		if (current == document) return source;
		return source.substring(current.start, Math.min(current.end, source.length())).trim();
	}

	/** The attributes (XmlAttribute) of the element under the cursor. */
	public List getAttributes()
	{
		return current.attributes;
	}

	/** The name of the element under the cursor. */
	public String getCurrentPath()
	{
		return getCurrentName();
	}
}
