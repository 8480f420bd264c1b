package QualaRex;

import java.util.Vector;

/**
 * Provides text parsing and manipulation for name/value pairs, such as the
 * parameters of a MIME header field.
 * <p>For example, given the following input:</p>
 * <pre>
 * charset="utf-8"; format=flowed
 * </pre>
 * <p>Two name/value elements are created: "charset" with the value "utf-8",
 * and "format" with the value "flowed".</p>
 */

class NameValuePair7
{
  private String name="";
  private String value="";
  private String charset;
  private String language;
  private boolean encoded = false;

  /**
   * Cuts chars[from..to) down to the wanted text. Whitespace is trimmed before unquoting, so ' "a" '
   * yields a. Only one quote is dropped from each end, and a lone '"' becomes an empty string.
   */
  private static String sliceValue(char[] chars, int from, int to, boolean trimWhitespace, boolean unquote)
  {
    int start = from;
    int end = to;

    if (trimWhitespace)
    {
      // trim whitespace
      while (start < chars.length && Character.isWhitespace(chars[start]))
        start++;

      // trim whitespace
      while (end > start && Character.isWhitespace(chars[end - 1]))
        end--;
    }

    if (unquote)
    {
      if (start < end && chars[start] == '"')
        start++;

      if (start < end && chars[end - 1] == '"')
        end--;
    }
    return new String(chars, start, end - start);
  }

  /**
   * Parses the specified text. Parsing is not strict, which is to say it
   * will not throw a parse error for text that could not be interpreted.
   *
   * @param text	 The text to parse.
   *
   * @return            The list of parsed nvps.
   */
  public static Vector parse(String text) throws CodedException2
  {
    return parseList(text, ';');
  }

  /**
   * Decodes percent escapes (%XX) into bytes and builds the string from them in the given charset.
   * For example, "a%20b" yields the bytes 61 20 62, which give "a b". A '%' always consumes the
   * next two bytes.
   */
  private static String decodePercent(String value, String charset, String language)
  {
    byte[] bytes = StringCodec2.toBytes(value);
    ByteArrayBuilder baw = new ByteArrayBuilder();
    baw.setCharset(charset);
    for (int i = 0; i < bytes.length;)
    {
      byte b = bytes[i++];
      if (b == '%')
      {
        b = Base64Encoder.decodeHexByte(bytes, i);
        i += 2;
      }
      baw.append((int) b);
    }
    return baw.getString();
  }

  /**
   * Parses the specified text as a list of name/value elements. Parsing is not
   * strict, which is to say it will not throw a parse error for text that
   * could not be interpreted.
   *
   * @param text		The text to parse.
   * @param separator		The character that delimits each value within the
   * 				list.
   *
   * @return			The list of parsed nvps.
   *
   */
  public static Vector parseList(String text, char separator) throws CodedException2
  {
    Vector elements = new Vector();
    int i;
    int elementStart;
    String name = "";
    String value = "";
    boolean inString = false;
    final int IN_OTHER = 0;
    final int IN_VALUE = 1;
    int state = IN_OTHER;
    char[] chars = new char[0]; // optimize for null strings

    if (text != null && text.length() > 0)
      chars = text.toCharArray();

    int startPos = 0; // start of value within string
    // elementStart is only ever written and never read, so the element bounds come from startPos alone.
    for (i = 0, elementStart = 0; i < chars.length; i++)
    {
      char c = chars[i];
      switch (state)
      {
        // parse to start of next element in list
        case IN_OTHER:
          // Before an '=' is seen, only ';' ends an element, whatever the separator is. Text
          // between two ';' with no '=' is dropped.
          if (c == ';')
          {
            // We've reached the end of this element
            startPos = elementStart = i + 1;
            break;
          }

          // The name is trimmed but not unquoted.
          if (c == '=')
          {
            // We've reached the start of the value for this element
            name = sliceValue(chars, startPos, i, true, false);
            startPos = i + 1;
            state = IN_VALUE;
            break;
          }
          break;

        // parse to end of current value
        case IN_VALUE:
          // Quotes toggle a flag, so a separator between quotes stays inside the value. Quotes are
          // never escaped here.
          if (c == '"')
          {
            inString = !inString;
            break;
          }

          if (c == separator && !inString)
          {
            // We've reached the end of this element
            value = sliceValue(chars, startPos, i, true, true);
            elements.addElement(new NameValuePair7(name, value));
            startPos = i + 1;
            state = IN_OTHER;
            break;
          }
          break;
      }
    }
    // Add the last element if it's valid
    if (state == IN_VALUE)
    {
      // What if we never got a value?
      value = sliceValue(chars, startPos, i, true, true);
      elements.addElement(new NameValuePair7(name, value));
    }

    // Merge continuations (name*0, name*1, ...) and split off the
    // charset'language' prefix of encoded values (name*)
    String startName = "";
    String overWrite = null;
    String starLessName = "";
    NameValuePair7 startElement = null;
    for (int k = 0; k < elements.size(); k++)
    {
      NameValuePair7 element = (NameValuePair7)elements.elementAt(k);
      name = element.getName();
      value = element.getValue();
      // index > 0 means the name holds a "*0" marker somewhere after its first character, as in
      // "title*0" or "title*0*".
      int index = name.indexOf("*0");
      if (index > 0)
      {
        // startName keeps the name through the '*' (for example "title*"), so later "title*1",
        // "title*2" match it by prefix.
        startName = name.substring(0, index + 1);
        startElement = element;
        element.setName(name.substring(0, index));
      }

      // An encoded element's name and value are stored as they were before any rename on this
      // pass.
      if (name.endsWith("*"))
      {
        if (index < 0)
        {
          element.setName(name.substring(0, name.length() - 1));
        }

        int index1 = value.indexOf('\'', 0);
        int index2 = value.indexOf('\'', index1 + 1);
        // The charset'language' prefix is split off only when the charset is non-empty. For
        // example, "utf-8'en'a%20b" gives the charset utf-8, the language en and the value
        // "a%20b".
        if (index1 > 0 && index2 > index1)
        {
          String prefixCharset = value.substring(0, index1);
          String prefixLanguage = value.substring(index1 + 1, index2);
          value = value.substring(index2 + 1);
          element.charset = prefixCharset;
          element.language = prefixLanguage;
        }
        element.encoded = true;
        element.setValue(value);
      }
      
      // Each continuation is appended to the "*0" element and removed, and k is moved back to
      // recheck the same slot. On the first non-matching name, the run ends and that element is
      // visited again with startElement cleared.
      if (startElement != null && index < 0)
      {
        if (name.startsWith(startName))
        {
          startElement.setValue(startElement.getValue() + value);
          elements.removeElementAt(k);
        }
        else
        {
          startElement = null;
          startName = "";
        }
        k--;
      }
    }

    // Decoding runs after merging, so the percent escapes of all the pieces decode together in the
    // first piece's charset.
    for (int k = 0; k < elements.size(); k++)
    {
      NameValuePair7 element = (NameValuePair7)elements.elementAt(k);
      if (element.encoded)
      {
        element.decodeValue();
      }
    }
    
    return elements;
  }

  /**
   * Checks if the specified name exists in this vector of NameValuePair7 objects.
   *
   * @param elements	The NameValuePair7 vector to check.
   * @param name      The name to check for.
   * @return			True if the specified name was found, otherwise false.
   *
   */
  public static boolean containsName(Vector elements, String name)
  {
    for (int i = 0; i < elements.size(); i++)
    {
      NameValuePair7 element = (NameValuePair7)elements.elementAt(i);
      if (element.matchesName(name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the value for the specified element name.
   *
   * @param elements	The NameValuePair7 vector to examine.
   * @param name    The name to get the value of.
   *
   * @return			The specified name's value, or an empty string
   * 				if the name does not exist.
   *
   */
  public static String getValueOf(Vector elements, String name)
  {
    for (int i = 0; i < elements.size(); i++)
    {
      NameValuePair7 element = (NameValuePair7)elements.elementAt(i);
      if (element.matchesName(name))
      {
        return element.getValue();
      }
    }
    return "";
  }

  /**
   * Creates a NameValuePair7 object with the specified name and value.
   *
   * @param name	The name to set.
   * @param value	The value to set.
   *
   */
  public NameValuePair7(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * Sets the name for this NameValuePair7 object.
   *
   * @param name	The name to set.
   *
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Gets the name of this NameValuePair7 object.
   *
   * @return		The name of this NameValuePair7 object.
   *
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value for this NameValuePair7 object.
   *
   * @param value	The value to set.
   *
   */
  public void setValue(String value)
  {
    this.value = value;
  }

  /**
   * Gets the value of this NameValuePair7 object.
   *
   * @return		The value of this NameValuePair7 object.
   *
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Returns true if the specified name matches this NameValuePair7's name.
   * The comparison is performed without respect to case.
   *
   * @param name        The name to compare with.
   *
   * @return		True if names match.
   *
   */
  public boolean matchesName(String name)
  {
    return name.equalsIgnoreCase(this.name);
  }

  /**
   * Returns this NameValuePair7 formatted as name="value".
   *
   * @return	The string representation of this NameValuePair7.
   *
   */
  @Override
  public String toString()
  {
    return name + "=\"" + value + "\"";
  }

  private void decodeValue()
  {
    if (!encoded)
      return;

    value = decodePercent(value, charset, language);
  }
}
