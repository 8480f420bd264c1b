package QualaRex;

/**
 * Writes iCalendar property lines (NAME;PARAMS:VALUE CRLF), as CalDavCalendar does for its
 * requests. A property with an empty or null value is not written.
 */
class ICalUtil
{
	static void writeProperty(ICalWriter writer, String name, String value)
	{
		writePropertyAttrs(writer, name, value, "");
	}

	static void writeIntProperty(ICalWriter writer, String name, int value)
	{
		writePropertyAttrs(writer, name, value + "", "");
	}

	static void writePropertyAttrs(ICalWriter writer, String name, String value, String attrs)
	{
		if (value != null && value.length() > 0)
		{
			writer.append(name);
			if (attrs.length() > 0)
				writer.append(";" + attrs);
			writer.append(":" + value + "\r\n");
		}
	}
}
