package QualaRex;

/** Class for parsing command Strings into tokens.<p>
  * An example of a String is <bold>VRFY admin host.example</bold>. Here there are
  * three valid tokens that this class will return (VRFY,admin,host.example).<p>
  * If a token has wrapping "" (quotes) these are not part of the returned value,
  * and escaped characters inside of them are read by readQuoted. In addition there
  * is support for literals such as {nnn}, followed by CRLF and nnn characters.
*/
class TextParser
{
    /**
     * The parser keeps a cursor over text; length may be one less than text.length() when a
     * trailing ")" is excluded.
     */
    private String text;
    private int position=0;
    private int length;

    /** Constructs a TextParser with the specified String to parse.<p>
      * @param v The String to parse.
    */
    TextParser(String v)
    {
        this(v, false);
    }

    /** Constructs a TextParser with the specified String to parse.<p>
      * @param v The String to parse.
      * @param excludeParens True to skip a leading "(" and drop a trailing ")" of v.
    */
    TextParser(String v, boolean excludeParens)
    {
        text = v;
        length = v.length();

        // A leading "(" is skipped by starting the cursor at 1, and a trailing ")" is hidden by
        // shrinking length, so "(a b)" parses as "a b".
        if (excludeParens && length > 0)
        {
            if (v.charAt(0)=='(')
                ++position;
            if (v.charAt(length-1)==')')
                length--;
        }
    }

    /** Gets the next valid token from the text. Tokens are delimited with a
      * space (0x20).
    */
    String next()
    {
        return nextToken(true);
    }

    /** Gets the next valid token from the text. Tokens are delimited with a
      * space (0x20).
      * @param trimSpaces Not used.
      * @return a string containing the next token in this parser.
      * @see #next
    */
    String nextToken(boolean trimSpaces)
    {
        // Once the cursor reaches length, every call returns an empty string.
        if (!hasMore())
            return "";

        try
        {
            int startPos = position;
            char ch = text.charAt(position++);

            // Leading spaces are skipped; a string of only spaces runs off the end and lands in
            // the IndexOutOfBoundsException handler, which returns "".
            while (ch == ' ')
			{
				ch = text.charAt(position++);
			}
            startPos = position - 1;

            // A literal "{5}\r\nhello" yields "hello": the digits give the body size, and the body
            // starts after the "}" and the two-character CRLF.
            if (ch == '{')
            {
                int fieldEnd = text.indexOf('}',position);
                // The count is read from startPos+1, just after the "{".
                int bodySize = StringCodec2.parseInt(text.substring(startPos+1,fieldEnd));

                position=fieldEnd+1+"\r\n".length()+bodySize;
                int endPos = position;
                // One space after the token is consumed so the next call starts at the following
                // token.
                if (position < length && text.charAt(position) == ' ')
                    position++;

                return text.substring(fieldEnd+1+"\r\n".length(),endPos);
            }
            if (ch == '"')
            {
                StringBuffer sb = new StringBuffer();
                // readQuoted returns the index of the closing quote; the cursor then moves past
                // that quote and one separator.
                int end = readQuoted(text,position,sb);

                position=end+2;
                return sb.toString();
            }
            // A parenthesized group is returned whole, including its parentheses, with nesting
            // tracked by level.
            if (ch == '(')
            {
                int level=1;
                while (position < length)
                {
                    char c = text.charAt(position++);

                    if (c == ')')
                    {
                        level--;
                    }
                    else if (c == '(')
                    {
                        level++;
                    }
                    else if (c == '"')
                    {
                        // skip to the closing quotes
                        position = text.indexOf('"',position);
                        // A quote preceded by a backslash is escaped, so the search continues to
                        // the next quote.
                        while(text.charAt(position - 1)=='\\')
                            position=text.indexOf('"',position + 1);

                        // Now position is pointing to the (non-escaped) closing quotes:
                        position ++; // move it past the quotes
                    }
                    else if (c == '{')
                    {
                        int fieldEnd = text.indexOf('}',position);
                        // As for the top-level literal, the count is read from just after the
                        // "{"; the body is skipped without looking at it.
                        int bodySize = StringCodec2.parseInt(text.substring(position,fieldEnd));

                        position = fieldEnd+1+"\r\n".length()+bodySize;

                    }

                    if (level==0)
                        break;
                }
                int endPos = position;
                if (position < length && text.charAt(position) == ' ')
                    position++;

                return text.substring(startPos,endPos);
            }
            else
            {
                // A plain token runs to the next space; when there is none, indexOf gives -1,
                // which becomes 0 after the increment.
                position = text.indexOf(' ',position);
                position++;

                // With no further space, the cursor is set to length+1 so the token runs to the
                // end of the text and hasMore turns false.
                if (position==0)
                    position=length + 1;

                return text.substring(startPos,position-1);
            }
        }
        catch(IndexOutOfBoundsException ioob)
        {
            position=length;
            return "";
        }
    }

    /** Finds the last quoted token from this String.
    */
    String lastQuoted()
    {
        if (!hasMore())
            return "";

        try
        {
            // The last two unescaped quote characters in the whole text bound the result; for a
            // "x" "y" it returns y.
            int end = text.lastIndexOf('"');
            int begin = text.lastIndexOf('"',end-1);

            // Make sure the quote isn't escaped:
            while(text.charAt(begin-1)=='\\')
                begin=text.lastIndexOf('"',begin-1);

            return text.substring(begin + 1,end);
        }
        catch(IndexOutOfBoundsException ioob)
        {
            // Fewer than two quotes, or a quote at index 0, makes an index go out of range and
            // gives "".
            return "";
        }
    }


    /** Reads in a quoted token starting from the index specified.
      * @param text The text containing the quoted token.
      * @param index the index into the text to start at.
      * @param sb A StringBuffer containing text which is copied to the String buffer (unescaped).
      * @return The index of the closing quote, or the length of the text if there is none.
    */
    static int readQuoted(String text,int index,StringBuffer sb)
    {
        int count = index;
        char c;

        while (count < text.length())
        {
            c = text.charAt(count);

            if (c == '"')
                break;

            // Only \" and \\ lose their backslash; any other escape such as \n is copied with the
            // backslash kept.
            if (c == '\\')
            {
                // A backslash as the last character is copied as is.
                if (count<text.length()-1)
                {
                    ++count;

                    char next = text.charAt(count);
                    if (next=='"' || next=='\\');
                    else // not a quote char
                        sb.append(c);

                    c = next;
                }
            }
            sb.append(c);

            ++count;
        }

        return count;
    }

    /** Quotes the text that contain quotes characters.
      * Quote characters (") are replaced with a blackslash followed by the quote (\").
      * @param text Quote all double quote characters in text.
      * @param excludeBeginEnd True to drop a backslash or quote at the very beginning or end of text.
      * @return a normal C string value for text.
    */
    static String quote(String text, boolean excludeBeginEnd)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            // Each backslash or quote gets a backslash in front, so a"b becomes "a\"b".
            if (ch == '\\' || ch == '\"')
            {
                // When excludeBeginEnd is set, a backslash or quote in the first or last position
                // is dropped entirely rather than escaped.
                if (excludeBeginEnd && (i == 0 || i+1 == text.length()))
                    continue;
                else
                    buf.append('\\');
            }
            buf.append(ch);
        }
        return "\"" + buf.toString() + "\"";
    }

    /** Determines if there is a token remaining in this object.
    */
    boolean hasMore()
    {
        return position<length;
    }
}
