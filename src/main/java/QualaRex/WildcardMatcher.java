package QualaRex;

import java.util.Vector;

/**
 * A wildcard matcher.  This matcher recognizes the asterisk (*), the question
 * mark (?), character ranges ([a-z]) and character sets ([abc]).  The wildcard
 * characters can be escaped with the backslash (\).
 *
 */
class WildcardMatcher
{
    /**
     * Returns true if s matches the specified wildcard pattern.  
     * 
     * @param s The string to check for a match.
     * @param pattern The comparison pattern.
     * @return Returns true if s matches the pattern.
     */
    public static boolean matches(String s, String pattern)
    {
        return matchCharsAt(s.toCharArray(), 0, pattern.toCharArray(), 0);
    }

    public static boolean matchesWithCase(String s, String pattern, boolean ignoreCase)
    {
        return matchCharsAtWithCase(s.toCharArray(), 0, pattern.toCharArray(), 0, ignoreCase);
    }

    public static boolean matchChars(char[] s, char[] pattern)
    {
        return matchCharsAt(s, 0, pattern, 0);
    }

    public static boolean matchCharsAt(char[] s, int si, char[] pattern, int pi)
    {
        return matchCharsAtWithCase(s, si, pattern, pi, false);
    }

    public static boolean matchCharsAtWithCase(char[] s, int si, char[] pattern, int pi, boolean ignoreCase)
    {
        outer:
        while(pattern.length != pi)
        {
            // Input that is used up can still match only through '*'.
            if(s.length == si && pattern[pi] != '*') return false;

            if(pattern[pi] == '*')
            {
                pi++;
                if(pattern.length == pi) return true;

                // Each possible split of the input is tried after '*'; this backtracking can grow
                // large with many stars.
                while(!matchCharsAtWithCase(s, si, pattern, pi, ignoreCase))
                {
                    if(s.length == si) return false;
                    si++;
                }
                return true;
            }
            else if(pattern[pi] == '?')
            {
                pi++;
                // '?' consumes exactly one character.
                si++;
                continue;
            }
            else if(pattern[pi] == '[')
            {
                pi++;

                char sc = ignoreCase ? Character.toUpperCase(s[si]) : s[si];

                while(pattern[pi] != ']' && pattern.length != pi)
                {
                    char pc = ignoreCase ? Character.toUpperCase(pattern[pi]) : pattern[pi];
                    if(pc != sc)
                    {
                        if(pattern[pi+1] != '-')
                        {
                            pi++;
                            continue;
                        }

                        if(pattern.length <= pi+2) return false;

                        char rangeEnd = ignoreCase ? Character.toUpperCase(pattern[pi+2]) : pattern[pi+2];

                        // Skip the range when the character lies outside it in either direction
                        if((pc > sc || rangeEnd < sc) &&
                            (pc < sc || rangeEnd > sc))
                        {
                            pi += 2;
                            pi++;
                            continue;
                        }
                    }

                    // After a match, the rest of the set is skipped up to the closing ']'.
                    while(pattern[pi] != ']')
                    {
                        if(pattern.length == pi)
                        {
                            pi--;
                            break;
                        }

                        pi++;
                    }

                    pi++;
                    si++;
                    continue outer;
                }

                return false;
            }
            else if(pattern[pi] == '\\')
                if(pattern.length == ++pi) return false;

            char patternch = pattern[pi];
            char schar = s[si];
            
            if(ignoreCase)
            {
                patternch = Character.toUpperCase(patternch);
                schar = Character.toUpperCase(schar);
            }

            if(patternch != schar) return false;

            pi++;
            si++;
        }

        // A match also requires that the whole input is consumed.
        return s.length == si;
    }

    // The statement helpers of the MySQL wire handler: reading its SQL, and filtering listings
    // by a SHOW ... LIKE pattern or a WHERE condition.

    private static final String[] SELECT_MODIFIERS = { "ALL", "HIGH_PRIORITY", "STRAIGHT_JOIN", "SQL_SMALL_RESULT",
            "SQL_BIG_RESULT", "SQL_BUFFER_RESULT", "SQL_CACHE", "SQL_NO_CACHE", "SQL_CALC_FOUND_ROWS" };

    private static final String[] SCRIPT_COMMANDS = { "BEGIN", "START", "SAVEPOINT", "RELEASE", "FLUSH", "DO" };

    /** The statement's first word; empty at the end of the text. */
    public static Token2 readKeyword(SqlTokenizer tokenizer) throws Exception
    {
        return tokenizer.nextToken();
    }

    /** Skips the MySQL-only SELECT modifiers that change nothing in the result. */
    public static void skipSelectModifiers(SqlTokenizer tokenizer) throws Exception
    {
        while (isOneOf(tokenizer.peekToken(), SELECT_MODIFIERS))
            tokenizer.nextToken();
    }

    /** Statements that only need an OK back (transaction and maintenance commands). */
    public static boolean isScriptCommand(Token2 keyword)
    {
        return isOneOf(keyword, SCRIPT_COMMANDS);
    }

    private static boolean isOneOf(Token2 token, String[] words)
    {
        for (String word : words)
            if (token.equals(word)) return true;
        return false;
    }

    /** Skips the ";" between two statements. */
    public static void skipDelimiter(SqlTokenizer tokenizer) throws Exception
    {
        while (tokenizer.peekToken().equals(";"))
            tokenizer.nextToken();
    }

    /**
     * Reads a name, which may be written db.table or `db`.`table`; a missing name is a syntax
     * error when it is required, else null.
     */
    public static String parseIdentifier(SqlTokenizer tokenizer, boolean required) throws Exception
    {
        Token2 token = tokenizer.peekToken();
        if (token.isEmpty() || token.equals(";"))
        {
            if (required) throw tokenizer.syntaxError("Expected identifier.");
            return null;
        }
        StringBuilder name = new StringBuilder(tokenizer.nextToken().value);
        while (tokenizer.peekToken().equals("."))
        {
            tokenizer.nextToken();
            name.append('.').append(tokenizer.nextToken().value);
        }
        return name.toString();
    }

    /**
     * Splits "db.table" into { db, table } when db is one of the namespaces (or
     * INFORMATION_SCHEMA); any other name gives { null, name }.
     */
    public static String[] resolveTableName(String tableName, String[] namespaces, String defaultNamespace)
    {
        if (tableName == null) return new String[] { null, null };
        int dot = tableName.indexOf('.');
        if (dot > 0)
        {
            String prefix = tableName.substring(0, dot);
            boolean known = prefix.equalsIgnoreCase("INFORMATION_SCHEMA");
            for (int i = 0; !known && namespaces != null && i < namespaces.length; i++)
                known = prefix.equalsIgnoreCase(namespaces[i]);
            if (known) return new String[] { prefix, tableName.substring(dot + 1) };
        }
        return new String[] { null, tableName };
    }

    /** Adds to result the names that pass the filter (every name when there is none). */
    public static void filter(String[] names, Criteria filters, Vector<String> result)
    {
        for (int i = 0; names != null && i < names.length; i++)
        {
            final String name = names[i];
            try
            {
                if (name != null && test(filters, column -> name, null)) result.add(name);
            }
            catch (Exception e)
            {
                // A name is a plain value: reading it cannot fail.
            }
        }
    }

    /** Adds to result the rows whose column matches the LIKE pattern (every row when it is null). */
    public static void filter(ColumnMetadata[] rows, String column, String pattern, Vector result) throws FunctionException
    {
        for (int i = 0; rows != null && i < rows.length; i++)
            if (pattern == null || like(rows[i].getParameter(column), pattern)) result.add(rows[i]);
    }

    /**
     * Tests a row against the filter; a LIKE pattern with no column name tests defaultColumn.
     */
    public static boolean matches(Criteria filters, ColumnMetadata row, String defaultColumn) throws FunctionException
    {
        try
        {
            return test(filters, column -> row.getParameter(column), defaultColumn);
        }
        catch (FunctionException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FunctionException("WildcardMatcher", ErrorUtil.getMessage(e));
        }
    }

    /** The value the condition gives the column with "column = value", or null. */
    public static String findValue(Criteria filters, String column, Object owner)
    {
        if (filters instanceof LogicalExpression)
        {
            String value = findValue(((LogicalExpression) filters).left, column, owner);
            return value != null ? value : findValue(((LogicalExpression) filters).right, column, owner);
        }
        if (filters instanceof ComparisonCriteria)
        {
            ComparisonCriteria c = (ComparisonCriteria) filters;
            if ("=".equals(c.operator) && c.leftOperand.value.equalsIgnoreCase(column) && c.rightOperand != null)
                return c.rightOperand.value;
        }
        return null;
    }

    private interface ColumnValues
    {
        String get(String column) throws Exception;
    }

    private static boolean test(Criteria filters, ColumnValues row, String defaultColumn) throws Exception
    {
        if (filters == null) return true;
        if (filters instanceof LogicalExpression)
        {
            LogicalExpression e = (LogicalExpression) filters;
            switch (e.operator)
            {
                case And: return test(e.left, row, defaultColumn) && test(e.right, row, defaultColumn);
                case Or: return test(e.left, row, defaultColumn) || test(e.right, row, defaultColumn);
                case Not: return !test(e.left != null ? e.left : e.right, row, defaultColumn);
                default: return test(e.left, row, defaultColumn);
            }
        }
        if (!(filters instanceof ComparisonCriteria)) return true;
        ComparisonCriteria c = (ComparisonCriteria) filters;
        String column = c.leftOperand.value;
        if (column == null || column.length() == 0) column = defaultColumn;
        String value = column == null ? null : row.get(column);
        String operand = c.rightOperand == null ? null : c.rightOperand.value;
        String op = c.operator == null ? "" : c.operator.toUpperCase();
        if (op.equals("LIKE")) return like(value, operand);
        if (op.equals("NOT LIKE")) return !like(value, operand);
        if (op.equals("=")) return value != null && value.equalsIgnoreCase(operand);
        if (op.equals("!=")) return value == null || !value.equalsIgnoreCase(operand);
        return true;
    }

    /** SQL LIKE: % any run, _ one character, \ escapes; case is ignored. */
    public static boolean like(String value, String pattern)
    {
        if (value == null || pattern == null) return false;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++)
        {
            char ch = pattern.charAt(i);
            if (ch == '\\' && i + 1 < pattern.length()) regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (ch == '%') regex.append(".*");
            else if (ch == '_') regex.append('.');
            else regex.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
                .matcher(value).matches();
    }
}
