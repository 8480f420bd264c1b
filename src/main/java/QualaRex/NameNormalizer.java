package QualaRex;

/**
 * The form command line names and values are compared and kept in: trimmed, without one pair of
 * enclosing double quotes.
 */
class NameNormalizer
{
	static String normalize(String value)
	{
		if (value == null)
			return null;
		String s = value.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		return s;
	}
}
