package QualaRex;

import java.util.regex.Pattern;

/**
 * A compiled regular expression (java.util.regex syntax). Option bits: 4 ignores case, 2 lets ^
 * and $ match at line breaks; the other bits change nothing.
 */
class RegexParser
{
	static final int IGNORE_CASE = 4;
	static final int MULTI_LINE = 2;

	private final Pattern pattern;

	RegexParser(String regex, int options)
	{
		int flags = 0;
		if ((options & IGNORE_CASE) != 0)
			flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		if ((options & MULTI_LINE) != 0)
			flags |= Pattern.MULTILINE;
		this.pattern = Pattern.compile(regex, flags);
	}

	/**
	 * Searches input; the result is positioned on the first match, if any.
	 */
	RegexMatch match(String input)
	{
		return new RegexMatch(input, pattern.matcher(input));
	}

	RegexMatch parse(String input)
	{
		return match(input);
	}

	RegexMatch matcher(String input)
	{
		return match(input);
	}

	/**
	 * Replaces every occurrence of the literal text find in input.
	 */
	static String replace(String input, String find, String replacement)
	{
		return input.replace(find, replacement);
	}

	/**
	 * Replaces every match of regex in input; $n in replacement stands for group n.
	 */
	static String replaceAll(String input, String regex, String replacement)
	{
		return input.replaceAll(regex, replacement);
	}
}
