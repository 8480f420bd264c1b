package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A lenient XML parser for scripts, info blocks and small XML documents. Attribute values may be
 * quoted with ' or " or left unquoted; comments, processing instructions and doctypes are skipped.
 * It builds an ElementNode tree (root) and reports to an OfxRequestListener: onResponse at the
 * start of an element, onHeader with its text, onRequest at its end (uri, local name, qualified
 * name, empty), with currentElement on the element.
 * In script mode only rsb: elements become nodes; any other markup and text is kept as literal
 * text in rsb:print nodes, which print it (info blocks read it back as their content).
 */
public class InfoParser
{
	/** Path of the parsed file (or the script name), for error messages. */
	public String path = null;
	public String fileName = null;
	public String basePath = null;
	/** The folder relative script paths in the script resolve against. */
	public String resources = null;
	/** Line numbers in error messages count from here. */
	public int startOffset = 0;
	public ElementNode root = null;
	public ElementNode currentElement = null;
	public int currentLine = 1;

	private OfxRequestListener listener = null;
	private Object owner = null;
	private boolean buildDom = true;
	private boolean scriptMode = false;
	private boolean namespaceAware = true;
	private boolean validate = false;
	private boolean resolveEntities = false;
	private boolean precompiled = false;
	private int column = 0;
	private ElementNode selected = null;

	private String text;
	private int pos;

	public InfoParser()
	{
	}

	public InfoParser(Object listener, Object owner)
	{
		if (listener instanceof OfxRequestListener)
			this.listener = (OfxRequestListener) listener;
		this.owner = owner;
	}

	public void reset()
	{
		root = null;
		currentElement = null;
		selected = null;
		currentLine = 1;
		column = 0;
	}

	/**
	 * Takes a setting as name=value; none changes how this parser reads.
	 */
	public void config(String setting)
	{
	}

	public void setBuildDom(boolean value)
	{
		buildDom = value;
	}

	/**
	 * Only rsb: elements become nodes; everything else is literal text.
	 */
	public void setScriptMode(boolean value)
	{
		scriptMode = value;
	}

	public void setNamespaceAware(boolean value)
	{
		namespaceAware = value;
	}

	public void setValidating(boolean value)
	{
		validate = value;
	}

	public void setValidate(boolean value)
	{
		validate = value;
	}

	public void setResolveEntities(boolean value)
	{
		resolveEntities = value;
	}

	public void setPrecompiled(boolean value)
	{
		precompiled = value;
	}

	public int getCurrentColumn()
	{
		return column;
	}

	public void parseFile(String file) throws SourceLocatedException
	{
		if (path == null)
			path = file;
		if (fileName == null)
			fileName = new File(file).getName();
		if (basePath == null)
			basePath = new File(file).getAbsoluteFile().getParent();
		if (resources == null)
			resources = basePath;
		parse(readFile(file));
	}

	public void parseText(String data) throws SourceLocatedException
	{
		parse(data);
	}

	static String readFile(String file) throws SourceLocatedException
	{
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				return new String(in.readAllBytes(), "UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new SourceLocatedException("rsb:parse", "Unable to read the file " + file + ": " + e.getMessage(), null);
		}
	}

	// ---- parsing

	public void parse(String data) throws SourceLocatedException
	{
		reset();
		text = (data == null) ? "" : data;
		pos = 0;
		if (text.startsWith("\uFEFF"))
			pos = 1;
		ElementNode document = new ElementNode(null, "", "", "", "", new Vector(), new Vector(), 0, 0, this, 0);
		ElementNode current = document;
		StringBuilder literal = new StringBuilder();
		int literalLine = currentLine;
		int depth = 0;

		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (c != '<')
			{
				int next = text.indexOf('<', pos);
				if (next == -1)
					next = text.length();
				String chars = text.substring(pos, next);
				if (literal.length() == 0)
					literalLine = currentLine;
				advance(next);
				if (scriptMode)
					literal.append(chars);
				else if (current != document)
				{
					current.text.append(chars);
					if (listener != null)
						listener.onHeader(chars);
				}
				continue;
			}
			if (text.startsWith("<!--", pos))
			{
				int end = text.indexOf("-->", pos + 4);
				advance(end == -1 ? text.length() : end + 3);
				continue;
			}
			if (text.startsWith("<![CDATA[", pos))
			{
				int end = text.indexOf("]]>", pos + 9);
				if (end == -1)
					throw error("The CDATA section is not closed.", current);
				String chars = text.substring(pos + 9, end);
				if (scriptMode)
				{
					if (literal.length() == 0)
						literalLine = currentLine;
					literal.append(text, pos, end + 3);
				}
				else if (current != document)
				{
					current.text.append(chars);
					if (listener != null)
						listener.onHeader(chars);
				}
				advance(end + 3);
				continue;
			}
			if (text.startsWith("<?", pos) || text.startsWith("<!", pos))
			{
				int end = text.indexOf('>', pos);
				advance(end == -1 ? text.length() : end + 1);
				continue;
			}
			boolean closing = text.startsWith("</", pos);
			int nameStart = pos + (closing ? 2 : 1);
			int nameEnd = nameStart;
			while (nameEnd < text.length() && isNameChar(text.charAt(nameEnd)))
				nameEnd++;
			String qname = text.substring(nameStart, nameEnd);
			if (qname.length() == 0)
				throw error("A tag without a name was found.", current);
			boolean scriptTag = qname.startsWith("rsb:");

			if (scriptMode && !scriptTag)
			{
				// markup that is not a script keyword is kept as text
				int end = findTagEnd(nameEnd);
				if (literal.length() == 0)
					literalLine = currentLine;
				literal.append(text, pos, end);
				advance(end);
				continue;
			}
			if (scriptMode)
			{
				flushLiteral(current, literal, literalLine, depth);
				literal.setLength(0);
			}

			if (closing)
			{
				int end = text.indexOf('>', nameEnd);
				if (end == -1)
					throw error("The tag </" + qname + "> is not closed.", current);
				if (current == document || !qname.equals(current.getFullName()))
					throw error("The closing tag </" + qname + "> does not match "
						+ (current == document ? "any open tag." : "<" + current.getFullName() + ">."), current);
				advance(end + 1);
				endElement(current);
				current = (current.getParent() == null) ? document : current.getParent();
				depth--;
				continue;
			}

			// start tag with attributes
			int line = currentLine;
			Vector attributes = new Vector();
			Vector namespaces = new Vector();
			int p = nameEnd;
			boolean empty = false;
			while (true)
			{
				while (p < text.length() && Character.isWhitespace(text.charAt(p)))
					p++;
				if (p >= text.length())
					throw errorAt("The tag <" + qname + "> is not closed.", line);
				char ch = text.charAt(p);
				if (ch == '>')
				{
					p++;
					break;
				}
				if (ch == '/' && p + 1 < text.length() && text.charAt(p + 1) == '>')
				{
					empty = true;
					p += 2;
					break;
				}
				int an = p;
				while (p < text.length() && isNameChar(text.charAt(p)))
					p++;
				if (p == an)
					throw errorAt("Unexpected character '" + ch + "' in the tag <" + qname + ">.", line);
				String aname = text.substring(an, p);
				while (p < text.length() && Character.isWhitespace(text.charAt(p)))
					p++;
				String value = "";
				if (p < text.length() && text.charAt(p) == '=')
				{
					p++;
					while (p < text.length() && Character.isWhitespace(text.charAt(p)))
						p++;
					if (p < text.length() && (text.charAt(p) == '"' || text.charAt(p) == '\''))
					{
						char q = text.charAt(p);
						int close = closingQuote(q, p + 1);
						if (close == -1)
							throw errorAt("The value of the attribute " + aname + " in the tag <" + qname + "> is not closed.", line);
						value = text.substring(p + 1, close);
						p = close + 1;
					}
					else
					{
						int vs = p;
						while (p < text.length() && !Character.isWhitespace(text.charAt(p)) && text.charAt(p) != '>'
							&& !(text.charAt(p) == '/' && p + 1 < text.length() && text.charAt(p + 1) == '>'))
							p++;
						value = text.substring(vs, p);
					}
				}
				value = decodeEntities(value);
				if (aname.equals("xmlns") || aname.startsWith("xmlns:"))
				{
					XmlNamespace ns = new XmlNamespace(aname.equals("xmlns") ? "" : aname.substring(6), value);
					namespaces.add(ns);
					continue;
				}
				int colon = aname.indexOf(':');
				String aprefix = colon == -1 ? "" : aname.substring(0, colon);
				String alocal = colon == -1 ? aname : aname.substring(colon + 1);
				attributes.add(new XmlAttributeNode(aprefix, alocal, "", value));
			}
			advance(p);

			int colon = qname.indexOf(':');
			String local = (colon == -1 || !namespaceAware) ? qname : qname.substring(colon + 1);
			String prefix = colon == -1 ? "" : qname.substring(0, colon);
			ElementNode node = new ElementNode(current == document ? null : current, "", qname, qname, local,
				attributes, namespaces, depth + 1, current.getChildCount(), this, line);
			String uri = node.lookupNamespace(prefix);
			if (uri == null || uri.length() == 0)
				for (int i = 0; i < namespaces.size(); i++)
					if (((XmlNamespace) namespaces.elementAt(i)).getPrefix().equals(prefix))
						uri = ((XmlNamespace) namespaces.elementAt(i)).getUri();
			node.setUri(uri == null ? "" : uri);
			if (current == document)
			{
				if (root != null)
					throw errorAt("The document has more than one root element: <" + qname + ">.", line);
				root = node;
			}
			else
			{
				current.appendChild(node);
			}
			currentElement = node;
			if (listener != null)
				listener.onResponse(node.getUri(), local, qname, empty);
			if (empty)
				endElement(node);
			else
			{
				current = node;
				depth++;
			}
		}
		if (scriptMode)
			flushLiteral(current, literal, literalLine, depth);
		if (current != document)
			throw errorAt("The tag <" + current.getFullName() + "> is not closed.", current.offset);
		if (root == null && scriptMode)
			throw errorAt("The script has no rsb: element.", 1);
	}

	private void endElement(ElementNode node)
	{
		currentElement = node;
		if (listener != null)
			listener.onRequest(node.getUri(), node.getLocalName(), node.getFullName(), node.getChildCount() == 0);
	}

	/**
	 * Adds the collected text as a rsb:print node (whitespace alone is dropped); the text of an
	 * rsb:print element is its own text.
	 */
	private void flushLiteral(ElementNode parent, StringBuilder literal, int line, int depth)
	{
		if (literal.length() == 0 || parent.getParent() == null && parent != root)
			return;
		if ("rsb:print".equals(parent.getFullName()))
		{
			parent.text.append(literal);
			return;
		}
		if (literal.toString().trim().length() == 0)
			return;
		ElementNode node = new ElementNode(parent, "", "rsb:print", "rsb:print", "print", new Vector(), new Vector(),
			depth + 1, parent.getChildCount(), this, line);
		node.text.append(literal);
		parent.appendChild(node);
	}

	private int findTagEnd(int from)
	{
		for (int i = from; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (ch == '"' || ch == '\'')
			{
				i = closingQuote(ch, i + 1);
				if (i == -1)
					return text.length();
			}
			else if (ch == '>')
				return i + 1;
		}
		return text.length();
	}

	/**
	 * The quote that ends a value begun before from: the first one followed by white space, the
	 * end of the tag or of the text, so that an apostrophe within a word (Institution's) stays in
	 * the value; else the first one, or -1.
	 */
	private int closingQuote(char q, int from)
	{
		int first = text.indexOf(q, from);
		for (int i = first; i != -1; i = text.indexOf(q, i + 1))
		{
			char next = (i + 1 < text.length()) ? text.charAt(i + 1) : ' ';
			if (Character.isWhitespace(next) || next == '>' || next == '/')
				return i;
		}
		return first;
	}

	private void advance(int to)
	{
		for (int i = pos; i < to; i++)
		{
			if (text.charAt(i) == '\n')
			{
				currentLine++;
				column = 0;
			}
			else
				column++;
		}
		pos = to;
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == ':' || c == '_' || c == '-' || c == '.' || c == '#' || c == '@';
	}

	private SourceLocatedException error(String message, ElementNode near)
	{
		return errorAt(message, currentLine);
	}

	private SourceLocatedException errorAt(String message, int line)
	{
		ElementNode at = new ElementNode(null, "", "", "", "", new Vector(), new Vector(), 0, 0, this, line);
		String where = (fileName != null) ? fileName : path;
		if (where != null)
			message = where + ", line " + line + ": " + message;
		return new SourceLocatedException("rsb:parse", message, at);
	}

	static String decodeEntities(String s)
	{
		if (s.indexOf('&') == -1)
			return s;
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	// ---- reading the built tree

	/**
	 * Selects an element: /root/ is the root element, /root/[2] its second child, /root/name the
	 * first child of that name.
	 */
	public void setXPath(String xpath) throws SourceLocatedException
	{
		ElementNode node = null;
		StringTokenizer st = new StringTokenizer(xpath == null ? "" : xpath, "/");
		boolean first = true;
		while (st.hasMoreTokens())
		{
			String step = st.nextToken();
			String name = step;
			int index = 1;
			int br = step.indexOf('[');
			if (br != -1 && step.endsWith("]"))
			{
				name = step.substring(0, br);
				index = Integer.parseInt(step.substring(br + 1, step.length() - 1));
			}
			if (first)
			{
				first = false;
				if (root == null || !(name.length() == 0 || name.equals(root.getFullName()) || name.equals(root.getLocalName())))
					throw new SourceLocatedException("rsb:xpath", "The element " + xpath + " does not exist.", null);
				node = root;
				continue;
			}
			Vector children = node.getChildren();
			ElementNode found = null;
			int count = 0;
			for (int i = 0; i < children.size(); i++)
			{
				ElementNode child = (ElementNode) children.elementAt(i);
				if (name.length() == 0 || name.equals(child.getFullName()) || name.equals(child.getLocalName()))
					if (++count == index)
					{
						found = child;
						break;
					}
			}
			if (found == null)
				throw new SourceLocatedException("rsb:xpath", "The element " + xpath + " does not exist.", null);
			node = found;
		}
		selected = (node == null) ? root : node;
		currentElement = selected;
	}

	private ElementNode current()
	{
		return selected != null ? selected : (currentElement != null ? currentElement : root);
	}

	public String getElementName()
	{
		ElementNode n = current();
		return n == null ? null : n.getLocalName();
	}

	public int getChildCount()
	{
		ElementNode n = current();
		return n == null ? 0 : n.getChildCount();
	}

	public String getText()
	{
		ElementNode n = current();
		return n == null ? null : decodeEntities(n.getText());
	}

	public String getElementText()
	{
		return getText();
	}

	public Vector getAttributes()
	{
		ElementNode n = current();
		return n == null ? new Vector() : n.attributes;
	}

	public int getAttributeCount()
	{
		return getAttributes().size();
	}

	public String getAttributeName(int index)
	{
		XmlAttribute a = (XmlAttribute) getAttributes().elementAt(index);
		return (a.getPrefix() == null || a.getPrefix().length() == 0) ? a.getName() : a.getPrefix() + ":" + a.getName();
	}

	public String getAttributeValue(int index)
	{
		return ((XmlAttribute) getAttributes().elementAt(index)).getValue();
	}

	/**
	 * The name split into its parts: prefix holds the given prefix, localName the name.
	 */
	public QualifiedName getQualifiedName(String name, String prefix, String namePrefix, String namespace)
	{
		String full = (prefix == null || prefix.length() == 0) ? name : prefix + ":" + name;
		return new QualifiedName(full, name, namespace == null ? "" : namespace, prefix == null ? "" : prefix);
	}
}
