package QualaRex;

import java.util.Vector;

/**
 * The header helpers of HttpClient2, whose header lists hold NameValuePair5 entries: the lines
 * are split as MimeHeaders splits them.
 */
class HeaderUtil {
	static String headerName(String line) {
		return MimeHeaders.parseHeaderName(line);
	}

	static String headerValue(String line) {
		return MimeHeaders.parseHeaderValue(line);
	}

	/** Fills the list with the headers of the block, folded lines joined to their header. */
	static void parseHeaders(Vector headers, String content) {
		Vector parsed = new Vector();
		MimeHeaders.parseHeaders(parsed, content);
		headers.clear();
		for (int i = 0; i < parsed.size(); i++) {
			NamedAttribute h = (NamedAttribute) parsed.elementAt(i);
			headers.addElement(new NameValuePair5(h.getName(), h.getValue()));
		}
	}

	/** The first header of that name, in any case, or null. */
	static NameValuePair5 findHeader(Vector headers, String name) {
		if (headers == null)
			return null;
		for (int i = 0; i < headers.size(); i++) {
			NameValuePair5 h = (NameValuePair5) headers.elementAt(i);
			if (h.nameEquals(name))
				return h;
		}
		return null;
	}
}
