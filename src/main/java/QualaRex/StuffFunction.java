/*
 * Replaces part of a string: it deletes a number of characters from a 1-based start position and
 * inserts a replacement text there. Arguments arrive as strings, so start and length are parsed as
 * integers, and out-of-range values give null instead of an error.
 */
package QualaRex;

public class StuffFunction extends FunctionBase implements Function {

	public String getHelpText() {
		return "<rsb:info title='STUFF(character_expression , start , length , replaceWith_expression)' desc='The STUFF function inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The string expression.' req='true' /><input name='start' desc='The integer value that specifies the location to start deletion and insertion. If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' /><input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' /><input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' /><output desc='The new string.'/></rsb:info>";
	}

	public StuffFunction() {
	}

	@Override
	public String format(String[] args) throws FunctionException {
		// Exactly four arguments are required, and a null array is rejected the same way.
		if (args == null || args.length != 4)
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must set four parameters.");

		// A null source string gives null before start and length are parsed.
		if (args[0] == null)
			return null;

		String value = args[0];
		String newString = args[3];
		int offset, len;

		try {
			// The start is 1-based, so "1" becomes offset 0.
			offset = Integer.parseInt(args[1]) - 1;
		} catch (Exception ex) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must specify an integer for the start position.");
		}

		try {
			len = Integer.parseInt(args[2]);
		} catch (Exception ex) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must specify an integer for the length.");
		}

		// Null for a start below 1, a start past the last character, or a negative length: for
		// "abc", start 4 gives offset 3, which is not below 3.
		if (offset < 0 || offset >= value.length() || len < 0)
			return null;

		// STUFF("abcdef", 2, 3, "XYZ") gives offset 1, so "a" + "XYZ" + "ef" = "aXYZef"; Math.min
		// clamps long lengths, so ("abc", 2, 10, "Z") gives "aZ".
		return value.substring(0, offset) + newString + value.substring(Math.min(value.length(), offset + len));
	}
}
