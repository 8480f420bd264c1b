package QualaRex;

import java.util.Vector;

/**
 * Splits iCalendar text (RFC 5545) into its content lines, NAME;PARAMS:VALUE.
 */
class ContentLines
{
	/**
	 * Adds one NameValuePair5 per content line of text to lines: the name with its parameters
	 * before the first colon outside quotes, the value after it. A line break followed by a space
	 * or tab folds the next line into the value and is kept there.
	 */
	static void split(Vector lines, String text)
	{
		int start = 0;
		int length = text.length();
		while (start < length)
		{
			int end = start;
			while (end < length)
			{
				char c = text.charAt(end);
				if (c == '\r' || c == '\n')
				{
					int next = end + ((c == '\r' && end + 1 < length && text.charAt(end + 1) == '\n') ? 2 : 1);
					if (next < length && (text.charAt(next) == ' ' || text.charAt(next) == '\t'))
					{
						end = next + 1;
						continue;
					}
					break;
				}
				end++;
			}
			String line = text.substring(start, end);
			if (line.trim().length() > 0)
			{
				int colon = -1;
				boolean quoted = false;
				for (int i = 0; i < line.length(); i++)
				{
					char c = line.charAt(i);
					if (c == '"') quoted = !quoted;
					else if (c == ':' && !quoted)
					{
						colon = i;
						break;
					}
				}
				if (colon == -1) lines.addElement(new NameValuePair5(line, ""));
				else lines.addElement(new NameValuePair5(line.substring(0, colon), line.substring(colon + 1)));
			}
			start = end;
			while (start < length && (text.charAt(start) == '\r' || text.charAt(start) == '\n')) start++;
		}
	}
}
