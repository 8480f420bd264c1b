package QualaRex;

import java.util.regex.Matcher;

/**
 * The matches of a RegexParser in one input, read one after the other: created on the first
 * match, find moves to the next one.
 */
class RegexMatch extends RegexTokenizer
{
	RegexMatch(String input, Matcher matcher)
	{
		super(input, matcher);
	}

	/**
	 * True when the input held a match at all.
	 */
	boolean found()
	{
		return isMatched();
	}

	boolean matched()
	{
		return isMatched();
	}

	boolean matches()
	{
		return isMatched();
	}

	/**
	 * Moves to the next match; false when there is none.
	 */
	boolean find()
	{
		return advance();
	}
}
