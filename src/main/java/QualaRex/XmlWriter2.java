/*
 * Writes XML as encoded bytes through a small state machine. Each public write first calls
 * changeState, which opens the output if needed, closes a pending start tag, handles newlines and
 * indentation, and rejects calls made out of order. Open elements sit on a stack of NamespacedName
 * entries holding their namespace bindings, and bindings not yet declared are written as xmlns
 * attributes when the start tag closes. Bytes go to fileStream when one is open and otherwise into
 * a buffer returned by toByteArray. Misuse throws CodedException2 with code 306, 401 or 402.
 */
package QualaRex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter2 extends ParserBase2
{
	/**
	 * Receives reportError calls when the constructor's first argument is an IndexedStringSink;
	 * otherwise null, and errors are dropped.
	 */
	private IndexedStringSink indent;
	private String fileName;
	private String indent2;
	private String newline;
	private OutputStream userStream;
	private OutputStream fileStream;
	private boolean closeStream;
	private boolean ownsStream;
	private ByteArrayBuilder buffer;
	private ValueStack elementStack;
	/**
	 * Last state given to changeState: 0 initial, 1 start tag open, 2 element ended, 3 after an
	 * attribute, 4 text, 7 declaration.
	 */
	private int writeState;
	private int indentLevel;
	private char quoteChar;
	/**
	 * Set by any byte write; until then writeNewlineIndent emits nothing, so the output never
	 * starts with a newline.
	 */
	private boolean contentWritten;

	public XmlWriter2(Object indent, Object stream)
	{
		super(stream);
		fileName = "";
		indent2 = "\t";
		newline = "\r\n";
		userStream = null;
		fileStream = null;
		closeStream = true;
		ownsStream = true;
		buffer = new ByteArrayBuilder();
		elementStack = new ValueStack();
		writeState = 0;
		indentLevel = 0;
		quoteChar = '"';
		contentWritten = false;
		if ((indent instanceof IndexedStringSink))
		{
			this.indent = ((IndexedStringSink)indent);
		}
		setEncoding("utf-8");
	}

	public void setIndent(String value)
	{
		indent2 = value != null ? value : "";
	}

	public boolean getCloseStream()
	{
		return closeStream;
	}

	public void setCloseStream(boolean value)
	{
		closeStream = value;
	}

	public char getQuoteChar()
	{
		return quoteChar;
	}

	public void setQuoteChar(char value)
	{
		quoteChar = value;
	}

	public byte[] toByteArray()
	{
		return buffer.getBytes();
	}

	/**
	 * A valueless option returns the current setting as a string, and an option with a value sets
	 * it and returns empty. QuoteChar uses the first character of its value, and other options go
	 * to the base class.
	 */
	@Override
	protected String applyOption(NameValuePair option)
			throws CodedException2
	{
		if (option.matches("CloseStream"))
		{
			if (option.isValueless()) return "" + getCloseStream();
			setCloseStream(option.getBoolean());
			return "";
		}
		if (option.matches("QuoteChar"))
		{
			if (option.isValueless()) return "" + getQuoteChar();
			setQuoteChar(option.getValue().charAt(0));
			return "";
		}
		return super.applyOption(option);
	}

	/**
	 * Closes any pending start tag before pushing the element. The root also gets an already
	 * declared binding of the empty prefix to "". A binding for the element's prefix is added
	 * unless an open element maps it to the same URI; because remapping is allowed here, a prefix
	 * bound elsewhere to a different URI is rebound rather than rejected.
	 */
	public void writeStartElement(String name, String namespaceUri)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];
		parseQName(name, prefix, localName);
		changeState(1);

		NamespacedName element = new NamespacedName(prefix[0], localName[0], namespaceUri);
		if (elementStack.isEmpty()) element.addAttribute("", "").setDeclared(true);
		elementStack.push(element);

		if (findNamespace(prefix[0], namespaceUri, true) == null) element.addAttribute(prefix[0], namespaceUri);

		writeRaw("<" + name);
	}

	/**
	 * changeState writes the end tag, or turns a still open start tag into " />", before the
	 * element is popped.
	 */
	public void writeEndElement()
	{
		changeState(2);
		elementStack.pop();
	}

	/**
	 * E.g. empty text gives "<a />", while "hi" gives "<a>hi</a>" with no newline before the end
	 * tag, because the text marks the element as declared.
	 */
	public void writeElement(String name, String namespaceUri, String text)
	{
		writeStartElement(name, namespaceUri);
		writeCharacters(text);
		writeEndElement();
	}

	/**
	 * Needs an open start tag (state 1 or 3). Attributes with the xml prefix are written directly.
	 * Those named xmlns or xmlns:p are not written but stored as bindings, to be emitted when the
	 * tag closes. Others are written and get a binding for their prefix or URI unless one is in
	 * scope; an unprefixed one with a URI borrows the element's prefix, and remapping is refused
	 * here.
	 */
	public void writeAttribute(String name, String namespaceUri, String value)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];
		parseQName(name, prefix, localName);
		changeState(3);
		if (isXmlPrefix(prefix[0], localName[0]))
		{
			writeRaw(" " + name + "=");
			writeQuotedValue(value);
		}
		else if (isNamespaceDeclaration(prefix, localName))
		{
			if (findNamespace(localName[0], value, true) == null) ((NamespacedName)elementStack.peek()).addAttribute(localName[0], value);
		}
		else
		{
			writeRaw(" " + name + "=");
			writeQuotedValue(value);

			if ((!isNullOrEmpty(prefix[0])) || (!isNullOrEmpty(namespaceUri)))
			{
				if (isNullOrEmpty(prefix[0])) prefix[0] = ((NamespacedName)elementStack.peek()).prefix;
				if (findNamespace(prefix[0], namespaceUri, false) == null) ((NamespacedName)elementStack.peek()).addAttribute(prefix[0], namespaceUri);
			}
		}
	}

	/**
	 * Null or empty text writes nothing and leaves the state unchanged.
	 */
	public void writeCharacters(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			changeState(4);
			writeText(text, true);
		}
	}

	/**
	 * Allowed only before anything else or right after an element has ended.
	 */
	public void writeXmlDeclaration(String version, boolean includeEncoding, boolean standalone)
	{
		changeState(7);
		writeRaw("<?xml version=");
		writeQuotedValue(version);
		if (includeEncoding)
		{
			writeRaw(" encoding=");
			writeQuotedValue(StringCodec.getEncoding());
		}
		if (standalone)
		{
			writeRaw(" standalone=");
			writeQuotedValue("yes");
		}
		writeRaw("?>");
	}

	private boolean isNullOrEmpty(String value)
	{
		return (value == null) || (value.length() == 0);
	}

	/**
	 * Splits at the first colon. A name starting with a colon stays invalid and throws 402, as
	 * does any part that fails isValidName; e.g. "a:b:c" gives local name "b:c", which fails on
	 * ':'.
	 */
	private void parseQName(String name, String[] prefix, String[] localName)
	{
		boolean valid = false;
		prefix[0] = "";
		localName[0] = name;

		int colon = name.indexOf(':');
		if (colon > 0)
		{
			prefix[0] = name.substring(0, colon);
			localName[0] = name.substring(colon + 1);
			valid = (isValidName(prefix[0])) && (isValidName(localName[0]));
		}
		else if (colon < 0)
		{
			valid = isValidName(localName[0]);
		}
		if (!valid) throw new CodedException2(402, "Invalid XML name: \"" + name + "\".");
	}

	/**
	 * The first character must be an ASCII letter or an underscore; later ones may also be digits,
	 * '-', '.', the middle dot or any Unicode letter, so "x1-é" passes and "1x" fails.
	 */
	private boolean isValidName(String name)
	{
		if (name.length() == 0) return false;
		if (!isNameStartChar(name.charAt(0))) return false;
		for (int i = 1; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if ((!isNameStartChar(c)) && (c != '-') && (c != '.') && ((c < '0') || (c > '9')) && (c != '\u00b7') && (!Character.isLetter(c)))
			{
				return false;
			}
		}
		return true;
	}

	private boolean isNameStartChar(char c)
	{
		if ((c >= 'A') && (c <= 'Z')) return true;
		if ((c >= 'a') && (c <= 'z')) return true;
		if (c == '_') return true;
		return false;
	}

	private boolean isNamespaceDeclaration(String[] prefix, String[] localName)
	{
		if (prefix[0].equals("xmlns")) return true;
		if ((prefix[0].length() == 0) && (localName[0].equals("xmlns")))
		{
			// A bare xmlns declares the default namespace, so it is recorded under the empty
			// prefix.
			localName[0] = "";
			return true;
		}
		return false;
	}

	private boolean isXmlPrefix(String prefix, String localName)
	{
		return prefix.equals("xml");
	}

	private void changeState(int newState)
	{
		// Open the output lazily: a named file takes precedence over a supplied stream.
		if (fileStream == null)
		{
			if (fileName.length() > 0)
			{
				try
				{
					fileStream = new BufferedOutputStream(new FileOutputStream(fileName));
					ownsStream = true;
					contentWritten = false;
				}
				catch (IOException e)
				{
					String message = "Cannot open file \"" + fileName + "\".";
					throw new CodedException2(306, message);
				}
			}
			else if (userStream != null)
			{
				fileStream = userStream;
				ownsStream = closeStream;
				contentWritten = false;
			}
		}

		// Case 4 marks the element declared, and writeNewlineIndent then skips newlines inside it,
		// so content after text is not reindented. Case 4 falls through into the empty case 0.
		NamespacedName current = elementStack.isEmpty() ? null : (NamespacedName)elementStack.peek();
		switch (newState)
		{
			case 6:
				if ((writeState == 1) || (writeState == 3)) closeStartTag(false);
				current.declared = true;
				break;
			case 8:
				if ((writeState == 1) || (writeState == 3)) closeStartTag(false);
				if (current != null) current.declared = true;
				break;
			// A new element starts on a fresh line at the current depth, then deepens it.
			case 1:
				if ((writeState == 1) || (writeState == 3)) closeStartTag(false);
				writeNewlineIndent();
				indentLevel += 1;
				break;
			// A still open start tag self-closes; otherwise the depth drops before the newline so
			// the end tag lines up with its start tag.
			case 2:
				if (elementStack.isEmpty()) throw new CodedException2(401, "No elements are currently open.");
				if ((writeState == 1) || (writeState == 3))
				{
					closeStartTag(true);
					indentLevel -= 1;
				}
				else
				{
					indentLevel -= 1;
					writeNewlineIndent();
					writeRaw("</" + current.getQualifiedName() + ">");
				}
				break;
			case 3:
				if ((writeState != 1) && (writeState != 3)) throw new CodedException2(401, "Attributes cannot be written at this time.");
				break;
			case 7:
				if ((writeState != 0) && (writeState != 2)) throw new CodedException2(401, "Cannot write an XML declaration at this time.");
				break;
			case 5:
				if ((writeState == 1) || (writeState == 3)) closeStartTag(false);
				writeNewlineIndent();
				break;
			case 4:
				if (elementStack.isEmpty()) throw new CodedException2(401, "Can't write content text here.");
				if ((writeState == 1) || (writeState == 3)) closeStartTag(false);
				current.declared = true;
			case 0:
			}
		writeState = newState;
	}

	/**
	 * Each binding not yet declared is written as xmlns or xmlns:prefix and then marked declared,
	 * so it is written only once.
	 */
	private void closeStartTag(boolean selfClosing)
	{
		NamespacedName element = (NamespacedName)elementStack.peek();
		for (int i = 0; i < element.attributes.size(); i++)
		{
			NamespaceEntry entry = (NamespaceEntry)element.attributes.get(i);
			if (!entry.isDeclared())
			{
				entry.setDeclared(true);
				writeRaw(" xmlns");
				if (entry.getPrefix().length() > 0) writeRaw(":" + entry.getPrefix());
				writeRaw("=");
				writeQuotedValue(entry.getUri());
			}
		}
		writeRaw(selfClosing ? " />" : ">");
	}

	/**
	 * Searches the open elements for a binding of the prefix. The same URI returns it. A different
	 * URI returns null, so a new binding is added, when remapping is allowed or the match is not
	 * at position 0; otherwise it throws 401. With no binding found, the result is null.
	 */
	private NamespaceEntry findNamespace(String prefix, String namespaceUri, boolean allowRemap)
	{
		for (int i = 0; i < elementStack.size(); i++)
		{
			NamespacedName element = (NamespacedName)elementStack.peekAt(i);
			NamespaceEntry entry = element.findAttribute(prefix);
			if (entry != null)
			{
				if (entry.hasUri(namespaceUri))
				{
					return entry;
				}
				if ((i != 0) || (allowRemap)) break;
				String message = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" + namespaceUri + "\"" + " because it has already been mapped to \"" + entry.getUri() + "\".";

				throw new CodedException2(401, message);
			}
		}
		return null;
	}

	/**
	 * E.g. at depth 2 with the default settings it writes CRLF and then two tabs.
	 */
	private void writeNewlineIndent()
	{
		if (!contentWritten) return;
		if ((!elementStack.isEmpty()) && (((NamespacedName)elementStack.peek()).declared)) return;
		if (newline.length() > 0) writeRaw(newline);
		if (indent2.length() > 0) for (int i = 0; i < indentLevel; i++) writeRaw(indent2);
	}

	private void writeQuotedValue(String s)
	{
		writeRaw(quoteChar + escapeXml(s) + quoteChar);
	}

	private void writeRaw(String text)
	{
		writeText(text, false);
	}

	private void writeText(String text, boolean escape)
	{
		if ((text != null) && (text.length() > 0))
		{
			String output = escape ? escapeXml(text) : text;
			byte[] bytes = StringCodec.encode(output);
			writeBytes(bytes);
		}
	}

	private void writeBytes(byte[] bytes)
	{
		contentWritten = true;

		if (fileStream != null)
		{
			try
			{
				fileStream.write(bytes, 0, bytes.length);
			}
			catch (IOException e)
			{
				throw new CodedException2(e);
			}
		}
		else
		{
			buffer.append(bytes);
		}
	}

	/**
	 * & is replaced first so the entities added later are not escaped again; "<" becomes "&lt;",
	 * not "&amp;lt;".
	 */
	private String escapeXml(String text)
	{
		return text
				.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;")
				.replaceAll("'", "&apos;");
	}

	@Override
	public void reportError(int code, String message)
	{
		if (indent != null) indent.onIndexedValue(code, message);
	}
}
