package QualaRex;

/** A token splitter takes a source string and a delimiter and returns the parts of the
 *  source string between delimiters, one at a time. Tokens may be empty where delimiters
 *  are adjacent. If no further delimiter is found, the rest of the string is returned.
 *  Once the end of the source string is reached, empty strings are returned.
 */
class TokenSplitter {
  private String   source;
  private String   delimiter;
  private int      tokenStart;
  /**
   * Starting at -1 makes the first call begin its search at index 0.
   */
  private int      tokenEnd = -1;

/** Initializes this TokenSplitter with the source string and the delimiter to find.
    A null argument is treated as an empty string.

  @param source String to split.
  @param delimiter String containing the delimiter character(s).
*/
TokenSplitter (String source, String delimiter) {
  this.source    = source != null ? source : "";
  this.delimiter = delimiter != null ? delimiter : "";
}

/** Returns the next token in the source string, or an empty string once the end of the
    source string has been reached. If no further delimiter is found, the rest of the
    source string is returned.

  @return The next token.
 */
String nextToken () {
  // Skips over a single character after the previous token, so a multi-character delimiter leaves
  // its tail at the start of the next token.
  tokenStart = tokenEnd + 1;
  if (tokenStart < source.length()) {
    // With an empty delimiter, indexOf returns tokenStart, so every call returns an empty token
    // and advances one character.
    tokenEnd = source.indexOf(delimiter, tokenStart);
    if (tokenEnd == -1)
      tokenEnd = source.length();
    return source.substring(tokenStart, tokenEnd);
  }
  return "";
}

/** Returns the part of the source string that follows the character after the end of the
    last returned token, or an empty string if nothing is left.

  @return The remainder of the source string or an empty string.
*/
String remainder () {
  // Measured from the end of the last token, so before the first call this returns the whole
  // source.
  if (tokenEnd + 1 < source.length())
    return source.substring(tokenEnd + 1);
  return "";
}

}
