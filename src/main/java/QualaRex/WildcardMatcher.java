package QualaRex;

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

                while(pattern[pi] != ']' && pattern.length != pi)
                {
                    if(pattern[pi] != s[si])
                    {
                        if(pattern[pi+1] != '-')
                        {
                            pi++;
                            continue;
                        }

                        if(pattern.length <= pi+2) return false;

                        char rangeEnd = pattern[pi+2];

                        // Skip the range when the character lies outside it in either direction
                        if((pattern[pi] > s[si] || rangeEnd < s[si]) &&
                            (pattern[pi] < s[si] || rangeEnd > s[si]))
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
}
