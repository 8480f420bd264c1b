package QualaRex;

import java.util.Vector;

/** Parses raw header text (lines separated by CRLF, with folded continuation lines)
    into an ordered list of name/value entries, and formats such lists back into text. */
class HeaderList {
  // Ordered array of headers
  private Vector headers;

  // String of raw headers to parse
  private String rawHeaders = "";

/** Test for a space or a tab.
  @param c The character to test.
*/
  private static boolean isSpaceOrTab (char c) {
    return c == ' ' || c == '\t';
  }

/** Initializes this HeaderList to an empty string and Vector. */
  HeaderList () {
    headers = new Vector();
  }

/** Initializes this HeaderList to the specified string of headers and
parses the string to populate the Vector.

    @param rawHeaders String of headers to be parsed.
*/
  HeaderList (String rawHeaders) {
    headers = new Vector();
    setRawHeaders(rawHeaders);
    parseHeaders();
  }

/** Resets the raw header string with the specified value.

  @param source String of headers to be parsed.
*/
  public void setRawHeaders (String source) {
    rawHeaders = source;
  }

/** Gets the number of headers in the collection.
  @return The number of headers in this collection.
*/
  public int size () {
    return headers.size();
  }

/** Gets the name of a header given its ordered ordinal position index in the collection.
  @param index The ordered index of the item in the collection.
  @return The name of a header.
*/
  public String getName (int index) {
    return ((TextEntry)headers.elementAt (index)).getName();
  }

/** Gets the value of a header given its ordered ordinal position index in the collection.
  @param index The ordered index of the item in the collection.
  @return The value of a header.
*/
  public String getValue (int index) {
    return ((TextEntry)headers.elementAt (index)).getValue();
  }

/** Parses the raw header string into the header vector.
*/
  public void parseHeaders () {
    parseInto (headers, rawHeaders);
  }

/** Returns the name part of a header line (the text before the first colon), or an
    empty string for an empty line or a continuation line.
*/
  static String getHeaderName (String line) {
    if (line != null && line.length() != 0 && !isSpaceOrTab (line.charAt (0))) {
      int token = line.indexOf (':'); 
      if (token == -1) {
        token = line.length();
      }
      return line.substring (0, token);
    }
    return "";
  }

/** Returns the value part of a header line (the text after the first colon), or the
    whole line for an empty line or a continuation line.
*/
  static String getHeaderValue (String line) {
    if (line == null || line.length() == 0 || isSpaceOrTab (line.charAt (0))) {
      // A null line passes this test, and substring on it then throws a NullPointerException.
      return line.substring (0);  // return through end of line
    }
    // A colon followed by a space is checked first, so "Name: v" gives "v" without the leading
    // space, while "Name:v" falls back to the plain colon.
    int token = line.indexOf (": ");
    if (token != -1) {
      return line.substring (token + 2);
    } else {
      token = line.indexOf(':');
      if (token == -1)
        return "";
      return line.substring (token + 1);
    }
  }

/** Parses a string of raw headers into name/value entries and fills the Vector with them.
    Lines without a name are appended to the previous entry's value.

  @param headers Vector to fill; it is cleared first.
  @param rawHeaders String of raw headers to parse.
*/
  public static void parseInto (Vector headers, String rawHeaders) {
    // The vector is always cleared, even when the raw text is null or empty.
    headers.clear();
    if (rawHeaders == null || rawHeaders.length() == 0)
       return;

    int nextPos = 0;
    // read through the header lines
    while (nextPos < rawHeaders.length()) {
      String line = "";
      // read this line and its continuation lines
      while (nextPos < rawHeaders.length()) {
        int pos = rawHeaders.indexOf ("\r\n", nextPos);
        if (pos == -1) {
          int posStart = nextPos;
          nextPos = rawHeaders.length();
          line += rawHeaders.substring (posStart);
          break;
        }
        line += rawHeaders.substring (nextPos, pos);
        nextPos = pos + 2;
        // A CRLF followed by a space or tab marks a folded line. The CRLF is kept in the joined
        // line, so the value keeps its line breaks.
        if (nextPos != rawHeaders.length() && isSpaceOrTab (rawHeaders.charAt (nextPos))) {
          line += "\r\n";
        } else {
          break;
        }
      }
      if (line.length() == 0)
        continue;

      // set name/value
      int leftPos = line.indexOf(':');
      // A line without a colon is dropped, not stored with an empty value.
      if (leftPos < 0)
        continue;
      String name = line.substring (0, leftPos++).trim();
      // skip whitespace before the value
      while (leftPos < line.length() && isSpaceOrTab (line.charAt (leftPos)))
        ++leftPos;
      String value = line.substring (leftPos).trim();
      // A line that starts with a colon has an empty name and is appended to the previous entry.
      // If there is no previous entry, lastElement throws.
      if (name.length() == 0) {
        // add to previous value
        ((TextEntry)headers.lastElement()).appendValue (value);
      } else {
        headers.addElement (new TextEntry (name, value));
      }
    }
  }

/** Formats a raw list of headers from the vector.
*/
  public static String format (Vector headers) {
    String headerText = "";
    for (int n = 0; n < headers.size(); n++) {
      TextEntry curHeader = (TextEntry)headers.elementAt (n);
      if (curHeader.getName().length() > 0)
        headerText += curHeader.getName() + ":";
      // An entry with an empty name is written as " value" with no colon. For example, ("A","b")
      // is formatted as "A: b\r\n".
      headerText += " " + curHeader.getValue() + "\r\n";
    }
    return headerText;
  }

/** Determines whether a specified header is present within the specified Vector collection.

  @param headers Vector of headers to find header in.
  @param name Name of the header to search for.
  @return true if the header is present, false if not.
*/
  public static boolean containsHeader (Vector headers, String name) {
    for (int n = 0; n < headers.size(); n++) {
      if (((TextEntry)headers.elementAt (n)).hasName (name))
        return true;
    }
    return false;
  }

/** Finds a specified header from within a vector of headers.

  @param headers Vector of headers to find header in; may be null.
  @param name Name of the header to find.
  @return The found header entry, or null.
*/
  public static TextEntry findHeader (Vector headers, String name) {
    if (headers == null)
      return null;

    for (int n = 0; n < headers.size(); n++) {
      TextEntry curHeader = (TextEntry)headers.elementAt (n);
      if (curHeader.hasName (name))
        return curHeader;
    }
    return null;
  }

/** Finds a specified header value.

  @param headers Vector of headers to find header in.
  @param name Name of the header to find.
  @return Value of the found header, or an empty string.
*/
  public static String findValue (Vector headers, String name) {
    TextEntry head = findHeader (headers, name);
    if (head != null)
      return head.getValue();
    return "";
  }

}
