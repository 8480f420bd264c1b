package QualaRex;

/**
 * Reads the boolean and whole-number settings that arrive as text (script inputs, connection
 * properties, column attributes).
 *
 * A value is true when, trimmed and ignoring case, it is "true", "yes", "y", "on" or "1"; every
 * other value, null included, is false (a value that is not text is read by its toString). Numbers are decimal; null or empty text reads as 0.
 */
class BooleanParser
{
	static boolean parse(Object value)
	{
		if (value == null)
			return false;
		String v = value.toString().trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("y") || v.equals("on") || v.equals("1");
	}

	static boolean parseBoolean(String value)
	{
		return parse(value);
	}

	static boolean toBoolean(String value)
	{
		return parse(value);
	}

	static boolean isTrue(String value)
	{
		return parse(value);
	}

	static boolean parseFlag(String value)
	{
		return parse(value);
	}

	/**
	 * @throws NumberFormatException when the text is not a decimal number
	 */
	static long parseNumber(String value)
	{
		if (value == null || value.trim().length() == 0)
			return 0;
		return Long.parseLong(value.trim());
	}

	static int parseInt(String value)
	{
		return (int) parseNumber(value);
	}

	static int parseInteger(String value)
	{
		return parseInt(value);
	}

	static int toInt(String value)
	{
		return parseInt(value);
	}
}
