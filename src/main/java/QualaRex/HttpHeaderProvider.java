/*
 * Presents the current request context's headers as named attributes. Reads look up a header by
 * name. Searches list the header names that match both the mask and this instance's filter. Writes
 * go to the response, and a Content-Type write is also recorded on the owning request.
 */
package QualaRex;

import java.util.Vector;

//===========================================================================
/**
 * Class HttpHeaderProvider.
 *
 * Exposes the headers of the current request as item attributes.
 */
class HttpHeaderProvider extends BaseItem {
	public static final String HTTP_HEADERS_NAME = "_httpheaders";
	private RequestContext owner = null;
	private SessionContext headers = null;
	public String filter = "*";

	public HttpHeaderProvider(RequestContext httpserver) {
		this.owner = httpserver;
		this.name2= HTTP_HEADERS_NAME;
		// The context is taken once, at construction. If it is null, every read returns null,
		// every search returns an empty Vector, and writes touch only the content type.
		headers = RequestContext2.getContext();
	}

	@Override
	public AttributeItem filterItem(String filter, boolean system) {
		// A new provider is returned, so the filter applies only to the copy; this instance keeps
		// its own filter.
		HttpHeaderProvider ip = new HttpHeaderProvider(owner);
		ip.filter = filter;
		return ip;
	}

	@Override
	public String getAttributeValue(String name, boolean system) {

		if (headers != null) {
			return headers.getSettings().readHeader(name);
		}

		return null;
	}

	@Override
	public Vector searchItems(String mask, boolean system) {
		// A null mask matches everything, so only the instance filter narrows the result.
		if (mask == null) {
			mask = "*";
		}

		Vector results = new Vector();

		if (headers != null) {
			String[] headerNames = headers.getSettings().getHeaderNames();
			for (int i = 0; i < headerNames.length; i++) {
				String name = headerNames[i];
				if (WildcardMatcher2.matchPattern(name, mask)) {
					if (WildcardMatcher2.matchPattern(name, filter)) {
						results.add(name);
					}
				}
			}
		}

		return results;
	}

	@Override
	public void setAttribute(String name, String value) {
		if (name.toLowerCase().equals("content-type")) {
			// record the content type in the connection.
			owner.response.contentType = value;
		}

		if (headers != null) {
			headers.getResponse().setAttribute(name, value);
		}
	}
}
