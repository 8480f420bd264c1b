/*
 * Does case-insensitive wildcard matching: matches lowercases both strings, and matchPattern walks
 * the pattern and the value together. A * matches any run of characters, including an empty one; ?
 * matches exactly one character; <...> matches one character from a set of single characters and
 * from-to ranges. For example, report<0-9>.* matches Report2.TXT.
 */
package QualaRex;

public class GlobMatcher
{
	static char negateMarker = '^';
	static char openMarker = '<';
	static char closeMarker = '>';

	public static boolean matches(String value, String pattern)
	{
		return matchPattern(value.toLowerCase(), pattern.toLowerCase());
	}

	public static boolean matchPattern(String s, String p)
	{
		int plen = 0;
		int slen = 0;
		
		scan:
		while (plen != p.length())
		{
			if (slen == s.length() && p.charAt(plen) != '*')
			{
				return false;
			}

			if (p.charAt(plen) == '*')
			{
				plen++;
		
				if (plen == p.length()) 
				{
					return true;
				}
		
				// Tries the rest of the pattern against each suffix of the value, skipping the
				// fewest characters first: for a*c against abc, bc fails and then c matches.
				while (! matchPattern(s.substring(slen), p.substring(plen)))
				{
					if (s.length() == slen)
					{
						return false;
					}
					slen++;
				}
		
				return true;
			}
			
			if (p.charAt(plen) == '?')
			{
				plen++;
				slen++;
				continue;
			}
			
			if (p.charAt(plen) == openMarker)
			{
				plen++;
				
				while(p.length() != plen && p.charAt(plen) != closeMarker)
				{	
					if (p.charAt(plen) != s.charAt(slen))
					{
						if (p.length() <= plen + 1 || p.charAt(plen + 1) != '-')
						{
							plen++;
							continue;
						}

						if (p.length() <= plen + 2)
						{
							return false;
						}

						char rangeEnd = p.charAt(plen + 2);

						// the character lies outside the range in either direction
						if ((p.charAt(plen) > s.charAt(slen) || rangeEnd < s.charAt(slen)) &&
							(p.charAt(plen) < s.charAt(slen) || rangeEnd > s.charAt(slen)))
						{
							plen += 3;
							continue;
						}
					}

					// matched: skip past the closing marker
					while (p.length() == plen || p.charAt(plen) != closeMarker)
					{
						if (p.length() == plen)
						{
							plen--;
							break;
						}

						plen++;
					}

					plen++;
					slen++;
					continue scan;
				}

				// A set in which no entry matched fails the whole match.
				return false;
			}
			
			if (p.charAt(plen) == s.charAt(slen))
			{
				plen++;
				slen++;
			}
			else
			{
				return false;
			}
		}
		
		return (s.length() == slen);
	}
}
