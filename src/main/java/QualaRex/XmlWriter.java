package QualaRex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Writes XML to a file, an output stream or an in-memory buffer.
*/
public class XmlWriter extends BaseConnection
{
  private XmlErrorListener eventListener;
  private String filePath = "";
  private String indent = "\t";
  private String newline = "\r\n";
  private OutputStream outputStream = null;
  private OutputStream fileStream = null;
  private boolean closeOnEnd = true;
  /**
   * True when closeOutput should close fileStream. It is set when the stream is opened.
   */
  private boolean ownsStream = true;
  private ByteArrayBuilder buffer = new ByteArrayBuilder();
  private ValueStack elementStack = new ValueStack();
  /**
   * The state records the last kind of node written. enterState uses it to decide whether a start
   * tag is still open.
   */
  private int state = WS_START;
  private int depth = 0;
  private char quoteChar = '"';
  /**
   * Stays false until the first byte is written, so no leading newline is written before the first
   * node.
   */
  private boolean hasWritten = false;

  private static final int WS_START = 0;
  private static final int WS_ELEMENT = 1;
  private static final int WS_END_ELEMENT = 2;
  private static final int WS_ATTRS = 3;
  private static final int WS_CONTENT = 4;
  private static final int WS_COMMENT = 5;
  private static final int WS_CDATA = 6;
  private static final int WS_DECLARATION = 7;
  private static final int WS_RAW = 8;

  public XmlWriter(Object event, Object context)
  {
    super(context);
    if (event instanceof XmlErrorListener)
    {
      eventListener = (XmlErrorListener) event;
    }
    setCharset("utf-8");
  }

  /**
  * Specifies the file in which to store the XML output.
  */
  public String getFilePath()
  {
    return filePath;
  }

  public void setFilePath(String value)
  {
    // A file path and an output stream are mutually exclusive; setting one clears the other.
    filePath = (value != null) ? value : ""; 
    if (filePath.length() > 0)
    {
      outputStream = null;
    }
  }

  /**
  * Specifies the indentation character(s) to use; defaults to a tab.
  * Specify an empty string here for no indentation.
  */
  public String getIndent()
  {
    return indent;
  }

  public void setIndent(String value)
  {
    indent = (value != null) ? value : "";
  }

  /**
  * Specifies the newline character(s) to use; defaults to the carriage return line feed pair.
  * Specify an empty string here for no newlines.
  */
  public String getNewline()
  {
    return newline;
  }

  public void setNewline(String value)
  {
    newline = (value != null) ? value : "";
  }

  /**
  * Specifies whether to close the output stream when the writer closes it.
  */
  public boolean isCloseOnEnd()
  {
    return closeOnEnd;
  }

  public void setCloseOnEnd(boolean value)
  {
    closeOnEnd = value;
  }

  public char getQuoteChar()
  {
    return quoteChar;
  }

  public void setQuoteChar(char value)
  {
    quoteChar = value;
  }

  public byte[] getBytes()
  {
    return buffer.toArray();
  }

  @Override
  protected String getOption(ConfigEntry Request)
    throws EncodingException
  {
    // Each option reads its value when the request has none, and sets it otherwise. A set returns
    // an empty string.
    if (Request.matchesName("CloseStream"))
    {
      if (Request.isValueless())
      {
        return "" + isCloseOnEnd();
      }
      else
      {
        setCloseOnEnd(Request.getBoolean());
      }
    }
    else if (Request.matchesName("QuoteChar"))
    {
      if (Request.isValueless())
      {
        return "" + getQuoteChar();
      }
      else
      {
        // Only the first character of the given value is used.
        setQuoteChar(Request.getValue().charAt(0));
      }
    }
    else
    {
      return super.getOption(Request);
    }
    return "";
  }

  public void reset()
  {
    try
    {
      // Errors while closing are ignored so that the buffer and state are still reset.
      closeOutput();
    }
    catch (EncodingException ex)
    {
      ;
    }
    buffer.clear();
    elementStack.clear();
    state = WS_START;
    depth = 0;
    hasWritten = false;
  }

  /**
   * Closes every open element before closing the output. An error from ending elements, or else
   * one from closing the output, is rethrown only after the output is closed and the state is
   * cleared.
   */
  public void closeAll()
  {
    EncodingException error = null;
    try
    {
      while (elementStack.size() > 0)
      {
        endElement();
      }
    }
    catch (EncodingException e)
    {
      error = e;
    }
    try
    {
      closeOutput();
    }
    catch (EncodingException e)
    {
      if (error == null)
      {
        error = e;
      }
    }

    elementStack.clear();

    state = WS_START;
    depth = 0;

    if (error != null)
    {
      throw error;
    }
  }

  /**
  * Allows the XML to be streamed to an existing stream.
  */
  public void setOutputStream(java.io.OutputStream value)
  {
    outputStream = value;
    if (outputStream != null)
    {
      filePath = "";
    }
  }

  public void startElement(String name, String namespace)
  {
    String[] qualifiedNameParts = new String[1];
    String[] localNameParts = new String[1];
    splitQName(name, qualifiedNameParts, localNameParts);

    // enterState must run before the push, so that a still-open parent start tag is closed on the
    // parent, not on the new element.
    enterState(WS_ELEMENT);

    // Push the element (whether the name comes with a prefix or not). 
    Namespace namespaceData = new Namespace(
      qualifiedNameParts[0], localNameParts[0], namespace);
    // For the root element, a declared empty mapping is recorded first, so the default namespace
    // is never written with an empty value.
    if (elementStack.isEmpty())
    {
      // The empty default namespace counts as already declared on the root element.
      XmlNamespace emptyRootAttributeMarker = namespaceData.addAttribute("", "");
      emptyRootAttributeMarker.setDeclared(true);
    }
    elementStack.push(namespaceData);

    // If the namespace was already declared on an open element, reuse it.
    XmlNamespace parentRoot = findNamespace(qualifiedNameParts[0], namespace, true);
    // A null result means no open element maps this prefix to this namespace, so a declaration is
    // queued on the new element. It is written when the start tag closes.
    if (parentRoot == null)
    {
      // Otherwise declare it on this element.
      namespaceData.addAttribute(qualifiedNameParts[0], namespace);
    }
    
    write("<" + name);
  }

  public void endElement()
  {
    enterState(WS_END_ELEMENT);

    elementStack.pop();
  }

  public void writeElement(String name, String namespace, String simpleTypeValue)
  {
    startElement(name, namespace);
    writeText(simpleTypeValue);
    endElement();
  }

  public void writeAttribute(String name, String namespace, String value)
  {
    String[] qualifiedNameParts = new String[1];
    String[] localNameParts = new String[1];
    splitQName(name, qualifiedNameParts, localNameParts);
    
    enterState(WS_ATTRS);
    // "xml"-prefixed attributes are written as they are and never produce a namespace declaration.
    if (isXmlPrefix(qualifiedNameParts[0], localNameParts[0]))
    {
      write(" " + name + "=");
      writeQuoted(value);
    }
    else if (isNamespaceDecl(qualifiedNameParts, localNameParts))
    {
      // An explicit xmlns attribute is not written here. It is queued, unless an open element
      // already maps the prefix to the same URI.
      XmlNamespace duplicateRoot = findNamespace(localNameParts[0], value, true);
      if (duplicateRoot == null)
      {
        ((Namespace) elementStack.peek()).addAttribute(localNameParts[0], value);
      }
    }
    else
    {
      write(" " + name + "=");
      writeQuoted(value);

      // Nothing to declare when there is neither a prefix nor a namespace.
      if (!(isEmpty(qualifiedNameParts[0]) && isEmpty(namespace)))
      {
        // An unprefixed attribute with a namespace borrows the element's prefix for its
        // declaration.
        if (isEmpty(qualifiedNameParts[0]))
        {
          // No prefix given: use the current element's prefix.
          qualifiedNameParts[0] = ((Namespace) elementStack.peek()).prefix;
        }
        // If the namespace is declared on an open element, reuse it.
        XmlNamespace duplicateAttribute = isEmpty(qualifiedNameParts[0]) ? null
          : findNamespace(qualifiedNameParts[0], namespace, false);
        if (duplicateAttribute == null && !isEmpty(qualifiedNameParts[0]))
        {
          ((Namespace) elementStack.peek()).addAttribute(qualifiedNameParts[0], namespace);
        }
      }
    }
  }

  public void writeText(String value)
  {
    if (value != null && value.length() > 0)
    {
      enterState(WS_CONTENT);
      writeRawString(value, true);
    }
  }

  public void writeRaw(String value)
  {
    if (value != null && value.length() > 0)
    {
      enterState(WS_RAW);
      writeRawString(value, false);
    }
  }

  public void writeComment(String value)
  {
    if (value != null && value.length() > 0)
    {
      enterState(WS_COMMENT);
      write("<!-- ");
      writeRawString(value, true);
      write(" -->");
    }
  }

  public void writeCData(String value)
  {
    if (value != null && value.length() > 0)
    {
      enterState(WS_CDATA);
      // The CDATA body is not escaped. A value containing "]]>" would end the section early.
      writeRawString("<![CDATA[" + value + "]]>", false);
    }
  }

  public void writeDeclaration(String version, boolean encoding, boolean standalone)
  {
    enterState(WS_DECLARATION);
    write("<?xml version=");
    writeQuoted(version);
    if (encoding)
    {
      write(" encoding=");
      writeQuoted(StringCodec.getEncoding());
    }
    if (standalone)
    {
      write(" standalone=");
      writeQuoted("yes");
    }
    write("?>");
  }

  private boolean isEmpty(String value)
  {
    return value == null || value.length() == 0;
  }

  private void splitQName(String qname, String[] prefix, String[] name)
  {
    prefix[0] = "";
    name[0] = qname;
    boolean isValid = false; // assume false
    // Now see if the name has a prefix.
    int prefixIndex = qname.indexOf(':');
    // A colon at position 0 leaves isValid false, so a name like ":a" is rejected.
    if (prefixIndex > 0)
    {
      prefix[0] = qname.substring(0, prefixIndex);
      name[0] = qname.substring(prefixIndex + 1);
      // Both parts must be valid names.
      isValid = isValidName(prefix[0]) && isValidName(name[0]);
    }
    else if (prefixIndex < 0)
    {
      // Without a prefix only the name part is checked.
      isValid = isValidName(name[0]);
    }

    if (!isValid)
    {
      throw new EncodingException(402,
        "Invalid XML name: \"" + qname + "\".");
    }
  }

  private boolean isValidName(String name)
  {
    if (name.length() == 0)
    {
      return false;
    }
    if (!isNameStart(name.charAt(0)))
    {
      return false;
    }
    for (int i = 1; i < name.length(); i++)
    {
      char ch = name.charAt(i);
      // The letter check also accepts non-ASCII letters after the first character. The first
      // character must be an ASCII letter or '_'.
      if (isNameStart(ch)
        || ch == '-'
        || ch == '.'
        || (ch >= '0' && ch <= '9')
        || ch == '\u00B7' // name char
        || Character.isLetter(ch))
      {
        ;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  private boolean isNameStart(char ch)
  {
    if (ch >= 'A' && ch <= 'Z')
    {
      return true;
    }
    if (ch >= 'a' && ch <= 'z')
    {
      return true;
    }
    if (ch == '_')
    {
      return true;
    }
    return false;
  }

  private boolean isNamespaceDecl(String[] prefix, String[] name)
  {
    if (prefix[0].equals("xmlns"))
    {
      // xmlns:name declares a prefixed namespace.
      return true;
    }
    else
    {
      // A bare xmlns attribute declares the default namespace.
      if (prefix[0].length() == 0 && name[0].equals("xmlns"))
      {
        // A bare "xmlns" is reported with an empty local name, so the caller records it as the
        // default (empty-prefix) mapping.
        name[0] = "";
        return true;
      }
    }
    return false;
  }

  private boolean isXmlPrefix(String qualifiedName, String namespace)
  {
    return qualifiedName.equals("xml");
  }

  private void enterState(int newState)
  {
    // The output is opened lazily on the first write. A file path takes precedence over an output
    // stream, and with neither set, bytes go to the in-memory buffer.
    if (fileStream == null)
    {
      if (filePath.length() > 0)
      {
        try
        {
          fileStream = new BufferedOutputStream(new FileOutputStream(filePath));
          ownsStream = true;
          hasWritten = false;
        }
        catch (IOException ex)
        {
          String formateE = "Cannot open file \"" + filePath + "\".";
          throw new EncodingException(306, formateE);
        }
      }
      else if (outputStream != null)
      {
        fileStream = outputStream;
        // A caller-supplied stream is closed only when closeOnEnd is set.
        ownsStream = closeOnEnd;
        hasWritten = false;
      }
    }
    Namespace parentNamespace = elementStack.isEmpty() ? null : (Namespace) elementStack.peek();
    switch (newState)
    {
      case WS_ELEMENT:
        if (state == WS_ELEMENT || state == WS_ATTRS)
        {
          closeStartTag(false);
        }
        writeNewline();
        depth++;
        break;

      case WS_END_ELEMENT:
        if (elementStack.isEmpty())
        {
          throw new EncodingException(401, "No elements are currently open.");
        }
        // If the start tag was closed, the closing tag is written on its own line. If it is still
        // open, the element is written as self-closing.
        if (state != WS_ELEMENT && state != WS_ATTRS)
        {
          depth--;
          writeNewline();
          write("</" + parentNamespace.qualifiedName() + ">");
          break;
        }
        // The start tag is still open, so the element is written as self-closing.
        closeStartTag(true);
        depth--;
        break;

      case WS_COMMENT:
        if (state == WS_ELEMENT || state == WS_ATTRS)
        {
          closeStartTag(false);
        }
        writeNewline();
        break;

      case WS_CDATA:
        if (state == WS_ELEMENT || state == WS_ATTRS)
        {
          closeStartTag(false);
        }
        // The element now holds content.
        parentNamespace.declared = true;
        break;

      case WS_DECLARATION:
        // A declaration is only allowed at the start or after a closed element.
        if (state != WS_START && state != WS_END_ELEMENT)
        {
          throw new EncodingException(401,
            "Cannot write an XML declaration at this time.");
        }
        break;

      case WS_ATTRS:
        // Attributes are only allowed while a start tag is open.
        if (state != WS_ELEMENT && state != WS_ATTRS)
        {
          throw new EncodingException(401,
            "Attributes cannot be written at this time.");
        }
        break;

      case WS_CONTENT:
        // Cannot write text as a top-level node.  
        if (elementStack.isEmpty())
        {
          throw new EncodingException(401,
            "Can't write content text here.");
        }
        if (state == WS_ELEMENT || state == WS_ATTRS)
        {
          closeStartTag(false);
        }
        // The element now holds content.
        parentNamespace.declared = true;
        break;

      case WS_RAW:
        if (state == WS_ELEMENT || state == WS_ATTRS)
        {
          closeStartTag(false);
        }
        if (parentNamespace != null)
          parentNamespace.declared = true;
        break;

      default:
        break;
    }

    state = newState;
  }

  /**
   * Writes pending namespace declarations before the tag closes and marks each as declared, so it
   * is never written twice.
   */
  private void closeStartTag(boolean isNow)
  {
    Namespace ns = (Namespace) elementStack.peek();
    for (int i = 0; i < ns.attributes.size(); i++)
    {
      XmlNamespace decl = (XmlNamespace) ns.attributes.get(i);
      if (!decl.isDeclared())
      {
        decl.setDeclared(true);
        write(" xmlns");
        if (decl.getPrefix().length() > 0)
        {
          write(":" + decl.getPrefix());
        }
        write("=");
        writeQuoted(decl.getUri());
      }
    }
    write((isNow) ? " />" : ">");
  }

  /**
   * Searches from index 0 (the innermost open element) outward. Remapping a prefix with a
   * different URI on the innermost element is an error only for attributes.
   */
  private XmlNamespace findNamespace(String prefix, String namespace, boolean starTag)
  {
    XmlNamespace decl = null;
    // Search the open elements from the most recently opened to the oldest.
    for (int x = 0; x < elementStack.size(); x++)
    {
      Namespace ns = (Namespace) elementStack.peekAt(x);
      decl = ns.findAttribute(prefix);
      if (decl != null)
      {
        if (decl.matches(namespace))
        {
          // The prefix is already mapped to this namespace.
          return decl;
        }

        // An attribute cannot remap a prefix already mapped on the current element.
        if (x == 0 && !starTag)
        {
          String formated = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" + namespace +
            "\" because it has already been mapped to \"" + decl.getUri() + "\".";
          throw new EncodingException(401, formated);
        }

        // A mapping on an outer element may be overridden here.
        return null;
      }
    }
    // The prefix is not mapped on any open element.
    return null;
  }

  private void writeNewline()
  {
    if (!hasWritten)
    {
      return;
    }
    // No newline or indent is written inside an element that already holds text, because that
    // would change its content.
    if (elementStack.isEmpty() == false && ((Namespace) elementStack.peek()).declared)
    {
      return;
    }
    if (newline.length() > 0)
    {
      write(newline);
    }
    if (indent.length() > 0)
    {
      // The indent repeats once per depth level. For depth 2 with the default tab, two tabs follow
      // the newline.
      for (int i = 0; i < depth; i++)
      {
        write(indent);
      }
    }
  }

  private void writeQuoted(String value)
  {
    char quote = '"';
    if (quote != quoteChar)
    {
      quote = quoteChar;
    }
    write(quote + escape(value) + quote);
  }

  private void write(String value)
  {
    writeRawString(value, false);
  }

  private void writeRawString(String value, boolean escape)
  {
    if (value != null && value.length() > 0)
    {
      String segment = (escape) ? escape(value) : value;
      // Output is written through StringCodec.encode.
      writeBytes(StringCodec.encode(segment));
    }
  }

  private void writeBytes(byte[] data)
  {
    hasWritten = true;
    if (fileStream != null)
    {
      try
      {
        fileStream.write(data, 0, data.length);
      }
      catch (IOException ex)
      {
        throw new EncodingException(ex);
      }
    }
    else
    {
      buffer.append(data);
    }
  }

  private void closeOutput()
  {
    // Streams the writer does not own are left open, but the reference is always dropped.
    IOException failure = null;
    if (ownsStream && fileStream != null)
    {
      try
      {
        fileStream.close();
      }
      catch (IOException ex)
      {
        failure = ex;
      }
    }
    fileStream = null;
    outputStream = null;
    hasWritten = false;
    if (failure != null)
    {
      throw new EncodingException(failure);
    }
  }

  private String escape(String input)
  {
    // '&' must be replaced first; otherwise the '&' in entities added by the later replacements
    // would be escaped again.
    return input
      .replaceAll("&", "&amp;")
      .replaceAll("<", "&lt;")
      .replaceAll(">", "&gt;")
      .replaceAll("\"", "&quot;")
      .replaceAll("'", "&apos;");
  }

  /**
  * Forwards an error to the listener, if any.
  * @param messageNo the message code.
  * @param message a brief description of the message.
  */
  @Override
  public void onError(int messageNo, String message)
  {
    if (eventListener != null)
    {
      eventListener.onError(messageNo, message);
    }
  }

}
