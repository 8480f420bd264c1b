package QualaRex;

/**
 * Utility class for header name/value pairs.
 */
class HeaderPair
{
  /**
   * Holds both forms of a header value. escape and unescape both read value.
   */
  public String escapedValue;

  public String value;

  public String name;

  public String getValue()
  {
    return value;
  }

  /**
   * Gets the unescaped header value.
   *
   * Un-escape a HTTP header value
   *
   *
   * @return Un-escaped header value
   */
  public String unescape()
  {
    // A blank value gives null, not an empty string.
    if (StringCodec2.isBlank(this.value))
      return null;

    StringBuffer unescapedBuffer = new StringBuffer(this.value.length());
    boolean isEscaped = false; // Is the current character escaped?

    for (int i = 0; i < this.value.length(); i++)
    {
      final char currentChar = this.value.charAt(i);
      switch (currentChar)
      {
        // A backslash escapes the next character. An escaped backslash or quote is kept literally,
        // and an escaped n becomes a newline.
        case '\\':
          if (isEscaped)
          {
            unescapedBuffer.append(currentChar);
            isEscaped = false;
          }
          else
          {
            isEscaped = true;
          }
          break;

        case 'n':
          if (isEscaped)
          {
            unescapedBuffer.append('\n');
            isEscaped = false;
          }
          else
          {
            unescapedBuffer.append(currentChar);
          }
          break;

        // An unescaped double quote is dropped, which strips surrounding quotes.
        case '"':
          if (isEscaped)
          {
            unescapedBuffer.append(currentChar);
            isEscaped = false;
          }
          break;

        default:
          // Any other escaped character loses its backslash. A trailing lone backslash is also
          // dropped.
          if (isEscaped)
          {
            isEscaped = false; // Don't output escape '\' for non-escape cases
          }
          unescapedBuffer.append(currentChar);
          break;
      }
    }

    return unescapedBuffer.toString();
  }

  /**
   * Gets the escaped header value.
   *
   * Escape a HTTP header value.
   *
   * Note: Only double quote (") gets escaped.
   *
   *
   * @return Escaped header value
   */
  public String escape()
  {
    String escapedBuffer = StringUtil.toText(this.value);

    // If value contains comma then put in quotes. (See HTTP grammar)
    if (escapedBuffer.indexOf(',') > -1)
    {
      escapedBuffer = escapedBuffer.replace("\"", "\\\"");
      escapedBuffer = "\"" + escapedBuffer + "\"";
    }
    return escapedBuffer;
  }
}
