/*
 * Splits a raw header block into CRLF-separated lines after joining continuation lines, then
 * splits each line at its first colon into a header part and a value. The header part is split
 * again at semicolons: the first token goes to handler.add with the value, and each later token,
 * split at '=', goes to handler.remove.
 */
package QualaRex;

class HeaderParser
{
  private StringPairSink handler;
  private Tokenizer tokenizer;

  public HeaderParser(StringPairSink handler)
  {
    this.handler = handler;
    this.tokenizer = new Tokenizer();
  }

  public void parse(String headerString)
  {
    int tokenStart = 0;
    int tokenEnd = 0;

    // Join continuation lines
    headerString = headerString.replaceAll("\r\n ", "");

    // Start processing each line
    for (tokenStart = 0; tokenStart < headerString.length();)
    {
      // Continuation lines were joined first: "\r\n " is removed together with its space, so "A:
      // x\r\n y" becomes "A: xy". The last line may lack a CRLF, so the end of the string closes
      // it.
      tokenEnd = headerString.indexOf("\r\n", tokenStart);

      if (tokenEnd == -1)
        tokenEnd = headerString.length();

      parseLine(headerString.substring(tokenStart, tokenEnd).trim());

      // Skip both CRLF chars. After the last line, tokenStart passes the length and the loop ends.
      tokenStart = tokenEnd + 2;
    }
  }

  private void parseLine(String line)
  {
    tokenizer.setDelimiter(':');
    tokenizer.setInput(line);

    String header = tokenizer.nextToken();
    String value = tokenizer.remainder();

    tokenizer.setDelimiter(';');
    tokenizer.setInput(header);

    // Without a handler, lines are still tokenized but nothing is recorded.
    if (handler != null)
    {
      if (tokenizer.hasMoreTokens())
        handler.add(tokenizer.nextToken(), value);

      while (tokenizer.hasMoreTokens())
      {
        // Each parameter after the first token, such as "q=1", is split at its first '='.
        HeaderPair pair = splitPair(tokenizer.nextToken(), '=');
        handler.remove(pair.name, pair.getValue());
      }
    }
  }

  private HeaderPair splitPair(String pair, char separator)
  {
    Tokenizer pairTokenizer = new Tokenizer();
    HeaderPair outPair = new HeaderPair();

    pairTokenizer.setDelimiter(separator);
    pairTokenizer.setInput(pair);

    if (pairTokenizer.hasMoreTokens())
      outPair.name = pairTokenizer.nextToken();

    outPair.value = pairTokenizer.remainder();
    return outPair;
  }
}
