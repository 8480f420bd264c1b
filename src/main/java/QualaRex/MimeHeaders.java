/*
 * Parses a CRLF-separated block of MIME-style headers into a Vector of NamedAttribute, folding
 * continuation lines that start with a space or tab into the header above. Names and values split
 * at the first colon outside double quotes, and a nameless line extends the previous header's
 * value. The static helpers also split a single line and look a header up by name.
 */
package QualaRex;

import java.util.Vector;

class MimeHeaders {
	private String currentName = "";
	private Vector headers = new Vector();

	private static boolean isSpaceOrTab(char c) {
		return (c == ' ' || c == '\t');
	}

	static String parseHeaderName(String line) {
		// Continuation lines and empty input have no name, and a line without a colon is all name.
		if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
			return "";

		int colonPos = line.indexOf(':');
		if (colonPos == -1)
			colonPos = line.length();
		return line.substring(0, colonPos);
	}

	static String parseHeaderValue(String line) {
		if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
			return line.substring(0);

		// A colon followed by a space is preferred, so "A: b" and "A:b" both give b. A line with
		// no colon gives an empty string.
		int spacePos = line.indexOf(": ");
		if (spacePos != -1)
			return line.substring(spacePos + 2);
		else {
			int colonPos = line.indexOf(':');
			if (colonPos == -1)
				return "";
			else
				return line.substring(colonPos + 1);
		}
	}

	public static void parseHeaders(Vector headers, String content) {
		// Clear previous headers
		headers.clear();
		if (content == null || content.length() == 0)
			return;

		int pos = 0;

		// Loop through the headers
		while (pos < content.length()) {
			String header = "";

			// Process a single header and all of its value lines
			while (pos < content.length()) {
				// Folded lines keep their CRLF, so "X: a\r\n b" becomes the single header "X:
				// a\r\n b".
				int lineEnd = content.indexOf("\r\n", pos);

				int startPos;
				if (lineEnd == -1) {
					startPos = pos;
					pos = content.length();
					header = header + content.substring(startPos);
					break;
				} else {
					startPos = pos;
					header = header + content.substring(startPos, lineEnd);
					pos = lineEnd + 2;

					// The header ends at the end of content or at a line that does not begin with
					// a space or tab.
					if (pos == content.length() || !isSpaceOrTab(content.charAt(pos)))
						break;

					header = header + "\r\n";
				}
			}

			// If nothing is present, try the next line
			if (header.length() == 0)
				continue;

			// Find the first colon outside of quotes
			int separator = 0;
			boolean inQuotes = false;
			// A line such as "a:b": c yields the quoted name "a:b" and the value c. A header with
			// no unquoted colon is skipped.
			while (separator < header.length()) {
				char curChar = header.charAt(separator);
				if (curChar == '"')
					inQuotes = !inQuotes;
				if (curChar == ':' && inQuotes == false)
					break;
				separator++;
			}
			if (separator >= header.length())
				continue;

			String name = header.substring(0, separator++).trim();
			// Spaces and tabs after the colon are skipped before the value is trimmed.
			while (separator < header.length()
					&& isSpaceOrTab(header.charAt(separator)))
				separator++;
			String value = header.substring(separator).trim();

			// A nameless value is appended to the previous header
			if (name.length() == 0)
				((NamedAttribute) headers.lastElement()).appendValue(value);
			else
				// Otherwise add a new value
				headers.addElement(new NamedAttribute(name, value));
		}
	}

	public static NamedAttribute findHeader(Vector headers, String headerName) {
		NamedAttribute current = null;
		if (headers == null)
			return null;
		// Returns the first header whose isNamed test passes; null headers give null.
		for (int i = 0; i < headers.size(); i++) {
			current = (NamedAttribute) headers.elementAt(i);
			if (current.isNamed(headerName))
				return current;
		}
		return null;
	}
}
