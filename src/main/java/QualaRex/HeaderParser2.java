package QualaRex;

import java.util.Vector;

/**
 * Parses and writes blocks of message headers ("Name: value" lines, with folded continuation
 * lines) as lists of TextValue, and decodes encoded words in header values.
 */
class HeaderParser2
{
	private Vector parsed = new Vector();

	/** Parses text so that its headers can be read by index. */
	HeaderParser2(String text)
	{
		parse(parsed, text);
	}

	int size()
	{
		return parsed.size();
	}

	String getName(int index)
	{
		return ((TextValue) parsed.elementAt(index)).getLabel();
	}

	String getValue(int index)
	{
		return ((TextValue) parsed.elementAt(index)).getText();
	}

	/**
	 * Appends one TextValue per header of text to headers. A line starting with a space or tab
	 * continues the header before it; a line without a colon before any header is skipped.
	 */
	static void parse(Vector headers, String text)
	{
		if (text == null)
			return;
		TextValue current = null;
		String[] lines = text.split("\r\n|\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.length() == 0)
				continue;
			char c = line.charAt(0);
			if ((c == ' ' || c == '\t') && current != null)
			{
				current.appendText(line.trim(), true);
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			current = new TextValue(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			headers.addElement(current);
		}
	}

	static void parseInto(Vector headers, String text)
	{
		parse(headers, text);
	}

	static boolean containsHeader(Vector headers, String name)
	{
		for (int i = 0; i < headers.size(); i++)
			if (((TextValue) headers.elementAt(i)).matchesLabel(name))
				return true;
		return false;
	}

	/**
	 * Writes the headers back as "Name: value" lines, each ended by CRLF.
	 */
	static String toHeaderText(Vector headers)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < headers.size(); i++)
		{
			TextValue tv = (TextValue) headers.elementAt(i);
			sb.append(tv.getLabel()).append(": ").append(tv.getText()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Decodes the encoded words (=?charset?B|Q?...?=) of a header value.
	 */
	static String decodeHeader(String value)
	{
		if (value == null || value.indexOf("=?") == -1)
			return value;
		return new MimeCharsetCodec(false).decodeHeader(value);
	}

	/**
	 * Decodes a header parameter value such as a file name, which may hold encoded words.
	 */
	static String decodeParam(String value)
	{
		return decodeHeader(value);
	}
}
