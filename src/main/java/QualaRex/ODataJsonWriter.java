/*
 * Serializes a result set as an OData JSON response, using the parent writer's feed steps.
 * writeFeedHeader opens an optional callback wrapper and the "d" object, appendEntry writes one
 * object per record with a __metadata block and its typed properties, and writeFeedFooter closes
 * everything and flushes. With version "2.0" the array sits under "results" and may be followed by
 * __next and __count, while "1.0" puts the array directly under "d". writeEnd fills the type name
 * and uri base that writeMetadata reads, and formatAsEntry, set by the error writer, makes the
 * footer skip closing the feed.
 */
package QualaRex;

import java.util.Enumeration;

class ODataJsonWriter extends AtomFeedWriter2 {

	public static String METADATA_NAME = "__metadata";
	public static String URI_NAME = "uri";
	public static String TYPE_NAME = "type";

	/**
	 * Counts entries written so far, so every entry but the first is preceded by a comma.
	 */
	private int rowCount;
	private String odataVersion;
	private String entityTypeName = null;
	private String typeNamespace = null;

	public ODataJsonWriter() {
		super();
		rowCount = 0;
		// Starts at "2.0", so the header and footer take the results-wrapped shape unless the
		// field is changed.
		odataVersion = "2.0";
	}

	@Override
	public void writeEnd(final RequestContext ctx) throws FunctionException {
		ctx.response.contentType = null;
		super.writeEnd(ctx);
		String container = properties.get("odata:container");
		String title = properties.get("odata:title");
		// For example, container "Orders" and title "Item" give "InternalOrdersSchema.Item".
		entityTypeName = "Internal" + container + "Schema" + "." + title;
		typeNamespace = baseUrl + feedTitle;
	}

	@Override
	protected void writeErrorXml(final RequestContext ctx, final FunctionException error) {
		String errorType = XmlEscaper.escapeJson(error.getCode());
		String errorMessage = XmlEscaper.escapeJson(error.getMessage());
		output.append("{\r\n");
		output.append("\"error\": {\r\n");
		writeProperty("code", EDM_STRING, errorType);
		appendSeparator();
		output.append("\"message\": {\r\n");
		writeProperty("lang", EDM_STRING, "en-US");
		appendSeparator();
		writeProperty("value", EDM_STRING, errorMessage);
		output.append("\r\n}");
		output.append("\r\n}");
		output.append("\r\n}");
		// as in the Atom error document, no feed is written around the error
		formatAsEntry = true;
	}

	@Override
	protected void writeFeedHeader(final RequestContext ctx, final AttributeItem record) throws FunctionException {
		String callbackCall = properties.getOptional("odata:callback", true);
		// With callback "cb" the body becomes cb({...}), and writeFeedFooter appends the matching
		// ");" under the same check.
		if (!FileUtil2.isEmpty(callbackCall)) {
			output.append(callbackCall).append("(");
		}
		if (odataVersion.equals("1.0")) {
			output.append("{\r\n");
			output.append("\"d\" : ");
		} else {
			output.append("{\r\n");
			output.append("\"d\" : {\r\n");
			output.append("\"results\": ");
		}
		output.append("[");
	}

	@Override
	protected void appendEntry(final RequestContext ctx, final AttributeItem record) throws FunctionException {
		entryIndex++;
		writeKey(record);
		setLocationHeader(ctx, keyPredicate.toString());
		if (rowCount > 0) {
			output.append(", ");
		}
		output.append("\r\n" + "{");
		writeMetadata(typeNamespace, entityTypeName);
		Enumeration keys = propertyMap.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			// An empty select map writes every property, and a non-empty one writes only the
			// selected names.
			if (selectFields.size() > 0) {
				if (!selectFields.containsKey(name)) {
					continue;
				}
			}
			String type = getEdmType(name);
			// Names whose EDM type is empty are left out of the entry.
			if (type.length() > 0) {
				String value = record.getAttribute(name);
				appendSeparator();
				writeProperty(getPropertyName(name), type, value);
			}
		}
		output.append("\r\n}");
		entryCountInChunk++;
		// flush the buffered output every 150 entries
		if (entryCountInChunk > 150) {
			flushOutput(ctx);
			entryCountInChunk = 0;
		}
		rowCount++;
	}

	@Override
	protected void writeFeedFooter(final RequestContext ctx) throws FunctionException {
		// The error document is already complete, so the array, the "d" object and any callback
		// wrapper are not closed here.
		if (formatAsEntry) {
			flushOutput(ctx);
			return;
		}
		output.append("\r\n]");
		if (odataVersion.equals("1.0")) {
			output.append("}");
		} else {
			String nextUrl = ctx.getResponse().get("odata:nexturl");
			if (nextUrl != null) {
				output.append(", \"__next\": \"" + nextUrl + "\"\r\n");
			}
			String rowCount = properties.getOptional("odata:count", true);
			if (!FileUtil2.isEmpty(rowCount)) {
				// The count is written as a quoted JSON string, not as a number.
				output.append(", \"__count\": \"" + rowCount + "\"\r\n");
			} else {
				output.append("\r\n");
			}
			output.append("}\r\n");
			output.append("}");
		}
		String callbackCall = properties.getOptional("odata:callback", true);
		if (!FileUtil2.isEmpty(callbackCall)) {
			output.append(");");
		}
		flushOutput(ctx);
	}

	/**
	 * The uri is the given base followed by keyPredicate, which appendEntry fills through writeKey
	 * before calling this. The separator is added only when both uri and type are written.
	 */
	private void writeMetadata(final String baseUrl, final String type) {
		output.append("\r\n\"").append(METADATA_NAME).append("\": {\r\n");
		if (baseUrl != null) {
			output.append("\"").append(URI_NAME).append("\": \"").append(baseUrl).append(keyPredicate.toString())
					.append("\"");
		}
		if (type != null) {
			if (baseUrl != null) {
				appendSeparator();
			}
			output.append("\"").append(TYPE_NAME).append("\": \"").append(type).append("\"\r\n");
		}
		output.append("}");
	}

	private void appendSeparator() {
		output.append(", ");
	}

	/**
	 * A null name or type writes nothing, and a null value writes JSON null. Edm.Double values are
	 * quoted like strings, while Int32 and Decimal values are written bare.
	 */
	private void writeProperty(final String name, final String type, final String value) {
		if (name == null || type == null) {
			return;
		}
		output.append("\"").append(name).append("\": ");
		if (value == null) {
			output.append("null");
		} else if (type.equals(EDM_STRING) || type.equals(EDM_DOUBLE)) {
			output.append("\"").append(XmlEscaper.escapeJson(value)).append("\" ");
		} else if (type.equals(EDM_DATE_TIME)) {
			output.append("\"").append(XmlEscaper.formatDateTime(value)).append("\"");
		} else if (type.equals(EDM_INT32)) {
			output.append(value);
		} else if (type.equals(EDM_BOOLEAN)) {
			output.append(XmlEscaper.formatBoolean(value));
		} else if (type.equals(EDM_DECIMAL)) {
			output.append(XmlEscaper.escapeJson(value));
		}
	}
}
