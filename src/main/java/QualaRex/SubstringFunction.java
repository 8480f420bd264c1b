/*
 * Turns three string arguments into a substring. The first is the text, the second a start
 * position that is clamped up to zero, and the third a count that is capped at the end of the
 * text.
 */
package QualaRex;

//===========================================================================
/**
 * Class SubstringFunction.
 *
 * Implements the SUBSTRING() formatter function. The start index is one-based;
 * a negative length throws a FunctionException.
 */
public class SubstringFunction extends FormatterBase implements Function {

	public String getDescription() {
		return "<rsb:info title='SUBSTRING(expression,start,length)' " +
			"desc='Returns the part of the string with the specified " +
			"length; starts at the specified index.'><ns " +
			"prefix=SqlString " +
			"        name=http://www.vendor.example/formatters/string /><input " +
			"name='expression' desc='The character string.' req='true' " +
			"/><input name='start' desc='The positive integer that specifies " +
			"the start index of characters to return.' req='true'/><input " +
			"name='length' desc='The positive integer that specifies how " +
			"many characters will be returned.' req='true'/><output desc='The " +
			"part of the string.'/></rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {

		if (values == null || values.length != 3) {
			throw ErrorFactory.create(StringUtil.getClassName(this),
										 "You must set three parameters.", new Object[0]);
		}

		if (values[0] == null) {
			return null;
		}

		String expr = values[0];
		int start = -1;
		try {
			// A start that cannot be parsed stays at -1 and, like a zero or negative start, is
			// clamped to index 0. A start of "3" becomes index 2.
			start = Integer.parseInt(values[1]) - 1;
		} catch (Exception ex) {}

		if (start < 0) {
			start = 0;
		}
		// A start past the end returns "" before the length is parsed, so a bad length goes
		// unreported in that case.
		if (start >= expr.length()) {
			return "";
		}

		int len = -1;
		try {
			len = Integer.parseInt(values[2]);
		} catch (Exception ex) { }

		// A length that cannot be parsed also arrives here as -1 and throws.
		if (len < 0) {
			throw ErrorFactory.create(StringUtil.getClassName(this),
										 "You must specify a positive number for the length.", new Object[0]);
		}

		// The end is capped at the text length: "hello" with start 4 and length 10 gives
		// substring(3, 5), which is "lo".
		return expr.substring(start, Math.min(expr.length(), start + len));
	}
}
