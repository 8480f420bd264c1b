/*
 * Splits a line into space-separated tokens: plain atoms, double-quoted strings with backslash
 * escapes, literals written as {n} followed by CRLF and n characters, and parenthesised lists,
 * which are returned whole. A cursor and an exclusive end bound the scan; nextItem moves the
 * cursor past the token and one following space. Any index overrun while reading moves the cursor
 * to the end and yields "". The static quote and unquote helpers convert to and from the quoted
 * form.
 */
package QualaRex;

class TokenReader {
    private String text;
    private int pos = 0;
    private int end;

    TokenReader(String text) {
        this(text, false);
    }

    TokenReader(String text, boolean stripParens) {
        this.text = text;
        end = text.length();
        // The leading "(" and trailing ")" are trimmed independently. Example: "(a b)" is scanned
        // as "a b", while "(a b" loses only the opening paren.
        if (stripParens && end > 0) {
            if (text.charAt(0) == '(') {
                ++pos;
            }

            if (text.charAt(end - 1) == ')') {
                --end;
            }

        }
    }

    String next() {
        return nextItem(true);
    }

    String nextItem(boolean handleQuotes) {
        if (!hasMore()) {
            return "";
        }

        try {
        int start = pos;
        char c = text.charAt(pos++);

        // Skips leading spaces. Trailing spaces run past the text, and the catch block returns "".
        for (; c == ' '; c = text.charAt(pos++)) {
            ;
        }
        start = pos - 1;

        String ret;
        // Example: for {5}, CRLF, then "hello x", the cursor moves past the five characters and
        // returns "hello", skipping the space. The local end shadows the field; this.end is the
        // scan limit.
        if (c == '{') {
            // parse literal
            int end = text.indexOf('}', pos);
            int length = ImapFolder.parseIntOrZero(text.substring(start + 1,
                        end));
            pos = end + 1 + "\r\n".length() + length;
            end = pos;

            if ((pos < this.end) && (text.charAt(pos) == ' ')) {
                ++pos;
            }

            ret = text.substring(end - length, end);
        } else if (c == '"') {
            // parse quoted string
            StringBuffer buf = new StringBuffer();
            // unquote stops at the closing quote. Adding 2 skips that quote and the following
            // space, giving a"b for "a\"b" c.
            pos = unquote(text, pos, buf);
            pos += 2; // eat quote
            ret = buf.toString();
        } else if (c == '(') {
            // Depth counting returns the whole list, parens included. Quoted parts are skipped,
            // including escaped quotes inside them, and literals are skipped by their declared
            // length.
            int depth = 1;

            while (pos < end) {
                switch (text.charAt(pos++)) {
                case '(':
                    ++depth;

                    break;

                case ')':
                    --depth;

                    break;

                case '"':
                    pos = text.indexOf('"', pos);

                    while (text.charAt(pos - 1) == '\\') {
                        pos = text.indexOf('"', pos + 1);
                    }

                    ++pos;

                    break;

                case '{':

                    int end = text.indexOf('}', pos);
                    int length = ImapFolder.parseIntOrZero(text.substring(pos,
                                end));
                    pos = end + 1 + "\r\n".length() + length;

                    break;
                }

                if (depth == 0) {
                    break;
                }
            }

            // The end is captured before the trailing space is skipped, so the returned text never
            // includes it.
            int tokenEnd = pos;

            if ((pos < this.end) && (text.charAt(pos) == ' ')) {
                ++pos;
            }

            return text.substring(start, tokenEnd);
        } else {
            // With no further space, the cursor is set one past the end so that the substring ends
            // at the end and hasMore becomes false. Example: "abc def" returns "abc" and leaves
            // the cursor on "d".
            pos = text.indexOf(' ', pos) + 1;

            if (pos == 0) {
                pos = end + 1;
            }

            ret = text.substring(start, pos - 1);
        }

        return ret;
        } catch (IndexOutOfBoundsException e) {
        	// A missing "}", an unterminated quote or an unbalanced list all end up here,
        	// consuming the rest of the text.
        	pos = end;
            return "";
        }
    }

    String lastQuoted() {
        if (!hasMore()) {
            return "";
        }

        try {
            // Uses the cursor only for the hasMore check and searches the whole text for the last
            // quoted string, stepping over escaped quotes to find its opening quote. The content
            // is returned without unescaping, and text with no quotes gives "".
            int last = text.lastIndexOf('"');
            int first = text.lastIndexOf('"', last - 1);

            while (text.charAt(first - 1) == '\\') {
                first = text.lastIndexOf('"', first - 1);
            }

            return text.substring(first + 1, last);
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Returns the index of the closing quote, or the text length if there is none. Escaped quotes
     * and backslashes lose their backslash, and other escapes such as \n keep it.
     */
    static int unquote(String text, int pos, StringBuffer out) {
        for (; pos < text.length(); ++pos) {
            char currentChar = text.charAt(pos);

            if (currentChar == '"') {
                break;
            } else if ((currentChar == '\\') && (pos < (text.length() - 1))) {
                currentChar = text.charAt(++pos);

                if ((currentChar != '"') && (currentChar != '\\')) {
                    out.append('\\');
                }
            }

            out.append(currentChar);
        }

        return pos;
    }

    /**
     * Escapes backslashes and quotes and wraps the result in quotes. With regexCorrection, such a
     * character at the first or last position is dropped instead, so the quoted form of "ab" with
     * its own quotes becomes just ab in quotes.
     */
    static String quote(String text, boolean regexCorrection) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);

            if ((ch == '\\') || (ch == '"')) {
                // a quote or backslash at either edge is dropped
                if (regexCorrection && ((i == 0) || (i + 1 == text.length()))) {
                    continue;
                }

                buf.append('\\');
            }

            buf.append(ch);
        }

        return '"' + buf.toString() + '"';
    }

    boolean hasMore() {
        return pos < end;
    }
}
