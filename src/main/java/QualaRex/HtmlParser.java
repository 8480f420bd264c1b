package QualaRex;

import java.util.Vector;

/**
 * A streaming XML (and, in HTML mode, lenient HTML) parser. Characters are fed in with parse and
 * reported through the overridable startElement / endElement / characters / sectionText /
 * startPrefixMapping / endPrefixMapping methods; with buildDom set (the default) the elements are
 * also kept as a TreeNode document under root, which the path members (setPath, getAttribute,
 * getValue ...) navigate. A node's position and flags hold the offset and length of its inner
 * text in the source, index and tag the offsets of its start and end.
 */
public class HtmlParser
{
	public TreeNode root = null;
	public TreeNode current = null;
	/**
	 * The attributes (XmlAttribute) of the start tag being reported.
	 */
	protected Vector currentAttributes = new Vector();
	public Vector attributes = currentAttributes;

	protected Object listener;
	protected Object owner;

	private boolean htmlMode = false;
	private boolean namespaceAware = false;
	private boolean validating = true;
	private boolean buildDom = true;
	private boolean fullCache = false;
	private boolean cacheEnabled = true;
	private boolean strict = false;
	private boolean htmlComments = false;
	private boolean dirty = false;
	private String charset = "UTF-8";
	private String filterError = "";

	private StringBuffer source = new StringBuffer();
	private StringBuffer markup = null;
	private StringBuffer pendingText = new StringBuffer();
	private char quote = 0;
	private int markupStart = 0;

	/**
	 * Open elements: each entry is { qName, prefix, localName, uri, Integer declared-prefix count, TreeNode or null }.
	 */
	private Vector stack = new Vector();
	/**
	 * Namespaces in scope (XmlNamespace), innermost last; namespaces, every one declared in the document.
	 */
	private Vector scope = new Vector();
	private Vector namespaces = new Vector();

	private static final String[] VOID_ELEMENTS = { "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr" };

	public HtmlParser(Object listener, Object owner)
	{
		this.listener = listener;
		this.owner = owner;
	}

	// ---- options

	public void setHtmlMode(boolean value)
	{
		htmlMode = value;
	}

	public void setNamespaceAware(boolean value)
	{
		namespaceAware = value;
	}

	public void setValidating(boolean value)
	{
		validating = value;
	}

	public void setValidate(boolean value)
	{
		validating = value;
	}

	public void setBuildDom(boolean value)
	{
		buildDom = value;
	}

	public void setFullCache(boolean value)
	{
		fullCache = value;
	}

	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean value)
	{
		cacheEnabled = value;
	}

	public void setStrict(boolean value)
	{
		strict = value;
	}

	public void setCharset(String value)
	{
		charset = value;
	}

	public String getEncoding()
	{
		return charset;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Takes a "name=value" setting (see accessProperty).
	 */
	public void setOption(String setting) throws EncodingException
	{
		accessProperty(new ConfigEntry(setting));
	}

	/**
	 * Reads (valueless entry) or sets one of the options HTMLComments, HTMLMode, NamespaceAware,
	 * Validate, BuildDOM.
	 */
	public String accessProperty(ConfigEntry entry) throws EncodingException
	{
		boolean read = entry.isValueless();
		if (entry.matchesName("HTMLComments"))
		{
			if (read)
				return "" + htmlComments;
			htmlComments = entry.getBoolean();
		}
		else if (entry.matchesName("HTMLMode"))
		{
			if (read)
				return "" + htmlMode;
			htmlMode = entry.getBoolean();
		}
		else if (entry.matchesName("NamespaceAware"))
		{
			if (read)
				return "" + namespaceAware;
			namespaceAware = entry.getBoolean();
		}
		else if (entry.matchesName("Validate"))
		{
			if (read)
				return "" + validating;
			validating = entry.getBoolean();
		}
		else if (entry.matchesName("BuildDOM"))
		{
			if (read)
				return "" + buildDom;
			buildDom = entry.getBoolean();
		}
		else
		{
			throw new EncodingException(603, "Unknown parser setting: " + entry.getName() + ".");
		}
		return "";
	}

	// ---- parsing

	/**
	 * Starts a new document: the tree, the source text and the open elements are dropped.
	 */
	public void reset()
	{
		root = null;
		current = null;
		source.setLength(0);
		markup = null;
		pendingText.setLength(0);
		quote = 0;
		stack.clear();
		scope.clear();
		namespaces.clear();
		currentAttributes.clear();
		filterError = "";
		dirty = false;
	}

	public void clear()
	{
		reset();
	}

	public void dispose()
	{
		reset();
	}

	public void close()
	{
		reset();
	}

	public void parse(String data) throws EncodingException
	{
		parse(data, true);
	}

	/**
	 * Feeds data; with last set the document is complete and flushed.
	 */
	public void parse(String data, boolean last) throws EncodingException
	{
		for (int i = 0; i < data.length(); i++)
			processChar(data.charAt(i));
		flush(last);
	}

	public void parse(char[] data, int offset, int length) throws EncodingException
	{
		for (int i = offset; i < offset + length; i++)
			processChar(data[i]);
	}

	public void setXml(String data) throws EncodingException
	{
		reset();
		parse(data, true);
	}

	public void setContent(String data) throws EncodingException
	{
		setXml(data);
	}

	/**
	 * Reports pending text; with last set the document must be complete (unless validation is off
	 * or in HTML mode, where open elements are closed).
	 */
	public void flush(boolean last) throws EncodingException
	{
		flushPending(last || markup != null);
		if (!last)
			return;
		if (markup != null)
		{
			if (validating && !htmlMode)
				throw new EncodingException(603, "XML data is invalid: unterminated markup at offset " + markupStart + ".");
			markup = null;
		}
		if (stack.size() > 0 && validating && !htmlMode)
			throw new EncodingException(603, "XML data is invalid: element \"" + ((Object[]) stack.lastElement())[0] + "\" is not closed.");
		while (stack.size() > 0)
			closeTop(true);
		if (buildDom && root != null)
			current = root;
	}

	/**
	 * Every character of the source passes here before it is parsed.
	 */
	protected void writeChar(char c) throws EncodingException
	{
		if (cacheEnabled)
			source.append(c);
	}

	protected void processChar(char c) throws EncodingException
	{
		writeChar(c);
		if (markup == null)
		{
			if (c == '<')
			{
				markup = new StringBuffer();
				flushPending();
				markupStart = source.length() - 1;
				quote = 0;
			}
			else
			{
				pendingText.append(c);
			}
			return;
		}
		markup.append(c);
		String m = markup.toString();
		if (m.startsWith("!--"))
		{
			if (m.length() >= 6 && m.endsWith("-->"))
			{
				markup = null;
				comment(m.substring(3, m.length() - 3));
			}
		}
		else if (m.startsWith("![CDATA["))
		{
			if (m.length() >= 11 && m.endsWith("]]>"))
			{
				markup = null;
				String data = m.substring(8, m.length() - 3);
				sectionText("CDATA", data);
				appendNodeText(data);
			}
		}
		else if ((m.length() < 3 && "!--".startsWith(m)) || (m.length() < 8 && "![CDATA[".startsWith(m)))
		{
			// not yet known which kind of markup this is
			if (c == '>')
			{
				markup = null;
			}
		}
		else if (m.startsWith("?"))
		{
			if (m.length() >= 2 && m.endsWith("?>"))
			{
				markup = null;
				processingInstruction(m.substring(1, m.length() - 2));
			}
		}
		else if (m.startsWith("!"))
		{
			// DOCTYPE and other declarations; an internal subset in [..] may hold '>'
			if (c == '>' && count(m, '[') <= count(m, ']'))
				markup = null;
		}
		else if (quote != 0)
		{
			if (c == quote)
				quote = 0;
		}
		else if ((c == '"' || c == '\'') && m.indexOf('=') >= 0)
		{
			quote = c;
		}
		else if (c == '>')
		{
			markup = null;
			processTag(m.substring(0, m.length() - 1));
		}
	}

	private static int count(String s, char c)
	{
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	/**
	 * Reports the text read since the last markup, unless it ends inside an entity reference.
	 */
	protected void flushPending()
	{
		flushPending(markup != null);
	}

	private void flushPending(boolean force)
	{
		if (pendingText.length() == 0)
			return;
		String raw = pendingText.toString();
		if (raw.lastIndexOf('&') > raw.lastIndexOf(';') && !force)
			return;
		pendingText.setLength(0);
		String text = decodeText(raw);
		characters(text);
		appendNodeText(text);
	}

	private void appendNodeText(String text)
	{
		if (!buildDom || stack.size() == 0)
			return;
		TreeNode node = (TreeNode) ((Object[]) stack.lastElement())[5];
		if (node != null && (fullCache || text.trim().length() > 0))
			node.text.append(text);
	}

	private void processTag(String tag) throws EncodingException
	{
		if (tag.startsWith("/"))
		{
			endTag(tag.substring(1).trim());
			return;
		}
		boolean empty = tag.endsWith("/");
		if (empty)
			tag = tag.substring(0, tag.length() - 1);
		int p = 0;
		while (p < tag.length() && !Character.isWhitespace(tag.charAt(p)))
			p++;
		String qName = tag.substring(0, p);
		if (qName.length() == 0)
		{
			if (validating && !htmlMode)
				throw new EncodingException(603, "XML data is invalid: empty tag name at offset " + markupStart + ".");
			return;
		}
		if (htmlMode && isVoidElement(qName))
			empty = true;

		// attributes: name, name=value, name="value"
		Vector raw = new Vector();
		int len = tag.length();
		while (p < len)
		{
			while (p < len && Character.isWhitespace(tag.charAt(p)))
				p++;
			int s = p;
			while (p < len && tag.charAt(p) != '=' && !Character.isWhitespace(tag.charAt(p)))
				p++;
			if (s == p)
			{
				p++;
				continue;
			}
			String name = tag.substring(s, p);
			while (p < len && Character.isWhitespace(tag.charAt(p)))
				p++;
			String value = "";
			if (p < len && tag.charAt(p) == '=')
			{
				p++;
				while (p < len && Character.isWhitespace(tag.charAt(p)))
					p++;
				if (p < len && (tag.charAt(p) == '"' || tag.charAt(p) == '\''))
				{
					char q = tag.charAt(p);
					int e = tag.indexOf(q, p + 1);
					if (e < 0)
						e = len;
					value = tag.substring(p + 1, e);
					p = e + 1;
				}
				else
				{
					s = p;
					while (p < len && !Character.isWhitespace(tag.charAt(p)))
						p++;
					value = tag.substring(s, p);
				}
			}
			else if (validating && !htmlMode)
			{
				throw new EncodingException(603, "XML data is invalid: attribute \"" + name + "\" of \"" + qName + "\" has no value.");
			}
			raw.add(new String[] { name, decodeText(value) });
		}

		// namespace declarations
		int declared = 0;
		Vector nodeNamespaces = new Vector();
		for (int i = 0; i < raw.size(); i++)
		{
			String[] a = (String[]) raw.get(i);
			String prefix = null;
			if (a[0].equals("xmlns"))
				prefix = "";
			else if (a[0].startsWith("xmlns:"))
				prefix = a[0].substring(6);
			if (prefix == null)
				continue;
			// as the rest of the code reads XmlNamespace: getUri() is the declared prefix, getPrefix() its URI
			XmlNamespace ns = new XmlNamespace(a[1], prefix);
			scope.add(ns);
			nodeNamespaces.add(ns);
			if (!namespaces.contains(ns))
				namespaces.add(ns);
			declared++;
			if (namespaceAware)
				startPrefixMapping(prefix, a[1]);
		}

		currentAttributes.clear();
		for (int i = 0; i < raw.size(); i++)
		{
			String[] a = (String[]) raw.get(i);
			if (namespaceAware && (a[0].equals("xmlns") || a[0].startsWith("xmlns:")))
				continue;
			int c = a[0].indexOf(':');
			String prefix = c > 0 ? a[0].substring(0, c) : "";
			String local = c > 0 ? a[0].substring(c + 1) : a[0];
			currentAttributes.add(new XmlAttribute(local, c > 0 ? resolveUri(prefix) : "", prefix, a[1]));
		}

		int c = qName.indexOf(':');
		String prefix = c > 0 ? qName.substring(0, c) : "";
		String local = c > 0 ? qName.substring(c + 1) : qName;
		String uri = resolveUri(prefix);

		TreeNode node = null;
		if (buildDom)
		{
			TreeNode parent = stack.size() > 0 ? (TreeNode) ((Object[]) stack.lastElement())[5] : null;
			if (parent == null && root != null && stack.size() == 0 && validating && !htmlMode)
				throw new EncodingException(603, "XML data is invalid: more than one root element (\"" + qName + "\").");
			node = new TreeNode(parent, uri, local, prefix, "", (Vector) currentAttributes.clone(), nodeNamespaces, markupStart, source.length());
			if (parent != null)
				parent.appendChild(node);
			else if (root == null)
				root = node;
			current = node;
			dirty = true;
		}
		stack.add(new Object[] { qName, prefix, local, uri, Integer.valueOf(declared), node });
		startElement(uri, local, qName, empty);
		if (empty)
			closeTop(true);
	}

	private void endTag(String qName) throws EncodingException
	{
		int at = stack.size() - 1;
		if (htmlMode)
		{
			// an unmatched end tag is dropped; a matched one closes what is still open inside it
			while (at >= 0 && !((String) ((Object[]) stack.get(at))[0]).equalsIgnoreCase(qName))
				at--;
			if (at < 0)
				return;
			while (stack.size() - 1 > at)
				closeTop(false);
		}
		else if (at < 0 || !((Object[]) stack.get(at))[0].equals(qName))
		{
			if (!validating)
				return;
			throw new EncodingException(603, "XML data is invalid: end tag \"" + qName + "\" does not match "
				+ (at < 0 ? "any open element" : "\"" + ((Object[]) stack.get(at))[0] + "\"") + " at offset " + markupStart + ".");
		}
		closeTop(false);
	}

	private void closeTop(boolean empty)
	{
		Object[] e = (Object[]) stack.remove(stack.size() - 1);
		TreeNode node = (TreeNode) e[5];
		if (node != null)
		{
			// position is the offset after the start tag; flags the length of the inner text
			node.flags = empty ? 0 : Math.max(0, markupStart - node.position);
			node.tag = source.length();
			if (empty)
				node.position = source.length();
			current = node.getParent() != null ? node.getParent() : node;
		}
		endElement((String) e[3], (String) e[2], (String) e[0], empty);
		int declared = ((Integer) e[4]).intValue();
		for (int i = 0; i < declared; i++)
		{
			XmlNamespace ns = (XmlNamespace) scope.remove(scope.size() - 1);
			if (namespaceAware)
				endPrefixMapping(ns.getUri());
		}
	}

	private String resolveUri(String prefix)
	{
		for (int i = scope.size() - 1; i >= 0; i--)
		{
			XmlNamespace ns = (XmlNamespace) scope.get(i);
			if (ns.getUri().equals(prefix))
				return ns.getPrefix();
		}
		if (prefix.equals("xml"))
			return "http://www.w3.org/XML/1998/namespace";
		return "";
	}

	private static boolean isVoidElement(String name)
	{
		for (int i = 0; i < VOID_ELEMENTS.length; i++)
			if (VOID_ELEMENTS[i].equalsIgnoreCase(name))
				return true;
		return false;
	}

	/**
	 * Replaces the entity references in text through resolveEntity.
	 */
	private String decodeText(String text)
	{
		int amp = text.indexOf('&');
		if (amp < 0)
			return text;
		StringBuffer out = new StringBuffer(text.length());
		StringBuffer content = new StringBuffer();
		int p = 0;
		while (amp >= 0)
		{
			int semi = text.indexOf(';', amp);
			out.append(text, p, amp);
			if (semi < 0 || semi - amp > 12)
			{
				out.append('&');
				p = amp + 1;
			}
			else
			{
				resolveEntity(text.substring(amp + 1, semi), content);
				out.append(content);
				p = semi + 1;
			}
			amp = text.indexOf('&', p);
		}
		out.append(text.substring(p));
		return out.toString();
	}

	// ---- events (subclasses override)

	public void startElement(String namespaceUri, String localName, String qName, boolean isEmpty)
	{
	}

	public void endElement(String namespaceUri, String localName, String qName, boolean isEmpty)
	{
	}

	public void characters(String data)
	{
	}

	public void sectionText(String mediaType, String data)
	{
	}

	public void startPrefixMapping(String namespacePrefix, String namespaceUri)
	{
	}

	public void endPrefixMapping(String namespacePrefix)
	{
	}

	public void comment(String text)
	{
		if (htmlComments)
			sectionText("COMMENT", text);
	}

	public void processingInstruction(String text)
	{
	}

	/**
	 * Puts the replacement text of an entity reference (name without & and ;) into content.
	 */
	public void resolveEntity(String name, StringBuffer content)
	{
		content.setLength(0);
		if (name.equals("lt"))
			content.append('<');
		else if (name.equals("gt"))
			content.append('>');
		else if (name.equals("amp"))
			content.append('&');
		else if (name.equals("apos"))
			content.append('\'');
		else if (name.equals("quot"))
			content.append('"');
		else if (htmlMode && name.equals("nbsp"))
			content.append('\u00a0');
		else if (name.startsWith("#"))
		{
			try
			{
				int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				content.appendCodePoint(code);
			}
			catch (Exception ex)
			{
				content.setLength(0);
			}
		}
		if (content.length() == 0)
			content.append("&" + name + ";");
	}

	/**
	 * Called by handlers to stop the parse with an error.
	 */
	protected void raise(EncodingException ex)
	{
		throw ex;
	}

	protected void reportError(Exception ex)
	{
		filterError = ex.getMessage() == null ? ex.toString() : ex.getMessage();
		if (strict)
			throw ex instanceof EncodingException ? (EncodingException) ex : new EncodingException(ex);
	}

	// ---- the source text

	/**
	 * The source text at offset for length characters (a node's position and flags give its inner text).
	 */
	public String getText(int offset, int length)
	{
		if (offset < 0 || offset > source.length())
			return "";
		return source.substring(offset, Math.min(source.length(), offset + length));
	}

	public String decode(int offset, int length)
	{
		return decodeText(getText(offset, length));
	}

	// ---- navigation of the tree

	private TreeNode find(String path)
	{
		if (root == null || path == null)
			return null;
		path = path.trim();
		TreeNode from = current != null ? current : root;
		if (path.startsWith("/"))
		{
			String rest = path.substring(1);
			while (rest.startsWith("/"))
				rest = rest.substring(1);
			if (rest.length() == 0)
				return root;
			int slash = rest.indexOf('/');
			String step = slash < 0 ? rest : rest.substring(0, slash);
			int b = step.indexOf('[');
			String name = b < 0 ? step : step.substring(0, b).trim();
			if (b >= 0 && !step.substring(b).replace(" ", "").equals("[1]"))
				return null;
			if (!root.matchesName(name))
				return null;
			if (slash < 0 || slash == rest.length() - 1)
				return root;
			from = root;
			path = rest.substring(slash + 1);
		}
		if (path.length() == 0)
			return from;
		try
		{
			return from.select(path);
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	/**
	 * Moves to the element at path ("/" is the root element; steps may carry [n], [@a='v'] or [last()]).
	 */
	public void setPath(String path) throws EncodingException
	{
		TreeNode node = find(path);
		if (node == null)
			throw new EncodingException(603, "XPath not found: " + path + ".");
		current = node;
	}

	public void navigate(String path) throws EncodingException
	{
		setPath(path);
	}

	public boolean tryNavigate(String path)
	{
		TreeNode node = find(path);
		if (node == null)
			return false;
		current = node;
		return true;
	}

	public boolean tryMoveTo(String path)
	{
		return tryNavigate(path);
	}

	public boolean trySelect(String path)
	{
		return tryNavigate(path);
	}

	public boolean selectIfExists(String path)
	{
		return tryNavigate(path);
	}

	public boolean hasPath(String path)
	{
		return find(path) != null;
	}

	public boolean hasElement(String path)
	{
		return find(path) != null;
	}

	private TreeNode node() throws EncodingException
	{
		if (current == null)
			throw new EncodingException(603, "No XML document is loaded.");
		return current;
	}

	/**
	 * The absolute path of the current element, each step indexed among its like-named siblings.
	 */
	public String getPath()
	{
		if (current == null)
			return "/";
		StringBuffer path = new StringBuffer();
		for (TreeNode n = current; n != null; n = n.getParent())
		{
			int k = 1;
			TreeNode parent = n.getParent();
			if (parent != null)
				for (TreeNode s = parent.getFirstChild(); s != null && s != n; s = s.getNextSibling())
					if (s.getName().equals(n.getName()))
						k++;
			path.insert(0, "/" + n.getName() + "[" + k + "]");
		}
		return path.toString();
	}

	public String getCurrentPath()
	{
		return getPath();
	}

	/**
	 * The path of the current element without the leading slash.
	 */
	public String currentPath()
	{
		return getPath().substring(1);
	}

	public String getLocalName() throws EncodingException
	{
		return node().getName();
	}

	public String getName() throws EncodingException
	{
		TreeNode n = node();
		return n.getPrefix() == null || n.getPrefix().length() == 0 ? n.getName() : n.getPrefix() + ":" + n.getName();
	}

	public String getPrefix() throws EncodingException
	{
		return node().getPrefix();
	}

	public String getRootName()
	{
		return root == null ? "" : root.getName();
	}

	/**
	 * The text directly inside the current element.
	 */
	public String getText() throws EncodingException
	{
		return node().getText();
	}

	/**
	 * All text inside the current element, that of its descendants included.
	 */
	public String getInnerText() throws EncodingException
	{
		StringBuffer sb = new StringBuffer();
		appendInnerText(node(), sb);
		return sb.toString();
	}

	private static void appendInnerText(TreeNode n, StringBuffer sb)
	{
		sb.append(n.getText());
		for (TreeNode c = n.getFirstChild(); c != null; c = c.getNextSibling())
			appendInnerText(c, sb);
	}

	public String getValue() throws EncodingException
	{
		return getInnerText();
	}

	public String getContent() throws EncodingException
	{
		return getInnerText();
	}

	public String getCurrentValue() throws EncodingException
	{
		return getInnerText();
	}

	public int getChildCount() throws EncodingException
	{
		return node().getChildCount();
	}

	private Vector currentAttributeList()
	{
		return current != null ? current.matchers : currentAttributes;
	}

	/**
	 * The value of the attribute of the current element (name or prefix:name), or "".
	 */
	public String getAttribute(String name)
	{
		Vector list = currentAttributeList();
		for (int i = 0; i < list.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) list.get(i);
			if (a.matchesName(name))
				return a.getValue();
		}
		return "";
	}

	public String getProperty(String name)
	{
		return getAttribute(name);
	}

	public int getAttributeCount()
	{
		return currentAttributeList().size();
	}

	public String getAttributeName(int index)
	{
		XmlAttribute a = (XmlAttribute) currentAttributeList().get(index);
		return a.getPrefix().length() > 0 ? a.getPrefix() + ":" + a.getName() : a.getName();
	}

	public String getAttributeValue(int index)
	{
		return ((XmlAttribute) currentAttributeList().get(index)).getValue();
	}

	/**
	 * The attributes of the current element as name="value", separated by spaces.
	 */
	public String getAttributeText()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getAttributeCount(); i++)
		{
			if (i > 0)
				sb.append(' ');
			sb.append(getAttributeName(i)).append("=\"").append(getAttributeValue(i)).append('"');
		}
		return sb.toString();
	}

	/**
	 * Every namespace declared in the document.
	 */
	public Vector getNamespaces()
	{
		return namespaces;
	}

	/**
	 * The namespaces declared on the current element.
	 */
	public Vector getElementNamespaces()
	{
		return current == null ? new Vector() : current.attributes;
	}

	/**
	 * The namespaces in scope at the current element, the nearest declaration of a prefix first.
	 */
	public Vector getDeclarations()
	{
		Vector result = new Vector();
		Vector prefixes = new Vector();
		for (TreeNode n = current; n != null; n = n.getParent())
		{
			for (int i = 0; i < n.attributes.size(); i++)
			{
				XmlNamespace ns = (XmlNamespace) n.attributes.get(i);
				if (!prefixes.contains(ns.getUri()))
				{
					prefixes.add(ns.getUri());
					result.add(ns);
				}
			}
		}
		return result;
	}

	// ---- filters: a filter is a path into the document

	public boolean matchesFilter(String filter)
	{
		return find(filter) != null;
	}

	public boolean matches(String filter)
	{
		return find(filter) != null;
	}

	/**
	 * Moves to the element the filter selects and keeps its text as the filter error.
	 */
	public void applyFilter(String filter) throws EncodingException
	{
		setPath(filter);
		filterError = getInnerText();
	}

	/**
	 * The text of the element the filter selects, or "" (the current element is kept).
	 */
	public String getField(String filter)
	{
		TreeNode node = find(filter);
		if (node == null)
			return "";
		StringBuffer sb = new StringBuffer();
		appendInnerText(node, sb);
		return sb.toString();
	}

	public boolean isFiltering()
	{
		return strict;
	}

	public String getSeparator()
	{
		return "/";
	}

	/**
	 * The child elements of the current element.
	 */
	public Vector getElements()
	{
		return current == null ? new Vector() : current.getChildren();
	}

	/**
	 * Every element of the document, in document order.
	 */
	public Vector getNodes()
	{
		Vector result = new Vector();
		if (root != null)
			collect(root, result);
		return result;
	}

	private static void collect(TreeNode n, Vector result)
	{
		result.add(n);
		for (TreeNode c = n.getFirstChild(); c != null; c = c.getNextSibling())
			collect(c, result);
	}

	/**
	 * The current element and its siblings of the same name (the repeated records at its level).
	 */
	public Vector getRecords()
	{
		Vector result = new Vector();
		if (current == null)
			return result;
		if (current.getParent() == null)
		{
			result.add(current);
			return result;
		}
		for (TreeNode s = current.getParent().getFirstChild(); s != null; s = s.getNextSibling())
			if (s.getName().equals(current.getName()))
				result.add(s);
		return result;
	}

	public String getFilterError()
	{
		return filterError;
	}
}
