package QualaRex;

//-------------------------------------------------------------------------------
//  Builds up a string from square brackets being escaped
//-------------------------------------------------------------------------------

class BracketUnescaper {

    /**
     * Looks at each character together with the next one. "[[" and "]]" are outer delimiters that
     * are kept as a single bracket when at depth 1 and doubled when nested. A single bracket is
     * escaped with a backslash. For example, "[[a]]" becomes "[a]".
     */
    static String unescapeBrackets(String sql) {
        String val = "";
        // An empty string skips the loop and then reads charAt(-1), which throws.
        int i = 1;
        int brackets = 0;
        while (i < sql.length()) {
            char current = sql.charAt(i - 1);
            char lookAhead = sql.charAt(i);
            if (current == '[') {
                if (lookAhead == '[') {
                    //Append the current character
                    val += '[';
                    //Advance one more character
                    i++;
                    //Increment bracket count
                    brackets++;
                    //If this is not the first double open bracket,
                    //Add an extra bracket
                    if (brackets != 1) {
                        //Add an extra bracket to escape it
                        val += '[';
                    }
                } else {
                    //Escape the bracket
                    val = val + '\\' + '[';
                }
            } else if (current == ']') {
                if (lookAhead == ']') {
                    //Append the current character
                    val += ']';
                    //Advance one more character
                    i++;
                    //Decrement the brackets
                    //Then test if the brackets were balanced before
                    //appending another bracket
                    if (brackets-- != 1) {
                        val += ']';
                    }
                } else {
                    //Escape the bracket
                    val = val + '\\' + ']';
                }
            } else {
                //Append the current character
                val += current;
            }
            i++;
        }
        //Add the last character if it was not consumed as part of a pair
        if (i == sql.length()) {
            val += sql.charAt(sql.length() - 1);
        }
        return val;
    }

}
