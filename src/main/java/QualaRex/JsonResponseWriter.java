/*
 * Streams records as a JSON document of the form {"items":[...]}, where each record is an object
 * mapping field names to a string or an array of strings. writeEnd buffers the opening and sets
 * the download header, process adds one record per call with a separator after the first, and
 * writeStart closes the array. The buffer goes to the output stream after each record, error or
 * close. When the addparen trace flag is present, the whole document is wrapped in parentheses.
 */
package QualaRex;

import java.util.Vector;

public class JsonResponseWriter implements RecordWriter2 {

	public final static String JSON_CONTENT_TYPE = "application/json;charset=utf-8";
	/**
	 * Set by writeEnd when ex_non_rss is traced; fields in the rss namespace are then left out.
	 */
	private boolean nonRssMode = false;
	
	/**
	 * Empty before the first record, and a comma plus newline after it.
	 */
	private String separator = "";
	protected StringBuffer buffer = new StringBuffer();

	private void writeFields(AttributeItem item) {
		Vector fields = item.searchItems((String) null, false);
		
		if(fields.size() > 0) {
		}
		
		boolean wroteField = false;
		for (int i = 0; i < fields.size(); i++) {
			String fieldName = (String) fields.elementAt(i);
			ColumnDefinition colDef = FileUtil2.parseName(fieldName);
			
			// Fields whose names parseName rejects are skipped, and so are rss fields in non-RSS
			// mode.
			if (colDef != null && (( colDef.namespace == null || !colDef.namespace.equals("rss") )||
					!nonRssMode) ) {
				// A comma is written only when an earlier field of this record was written.
				if (wroteField)
					buffer.append(",");
				wroteField = true;

				buffer.append("\"" + escape(fieldName)+"\":");

				Vector values = item.lookupValues(fieldName, true);

				// If there is only 1 item, use it directly
				if (values.size() == 1) {
					buffer.append("\"" + escape((String) values.elementAt(0))+"\"");
				} else { // Otherwise use them as a collection
					buffer.append("[");
					for (int vi = 0; vi < values.size(); vi++) {
						if (vi != 0)
							buffer.append(",");
						buffer.append("\"" + escape((String) values.elementAt(vi))+"\"");
					}
					buffer.append("]");
				}
			}
		}
	}

	public void process(RequestContext context, AttributeItem fields)
			throws FunctionException {
		buffer.append(separator + "{");
		writeFields(fields);
		buffer.append("}");
		separator = ",\n";
		flushResponse(context);
	}

	public void writeStart(RequestContext context) throws FunctionException {
		if (FileUtil2.traceContains("addparen", context.request)) {
			buffer.append("]})");
		} else {
			buffer.append("]}");
		}
		flushResponse(context);
	}

	protected void flushResponse(RequestContext context)
			throws FunctionException {
		try {
			byte[] bytes = StringCodec2.toBytes(buffer.toString());

			// Without an output stream the text is dropped, since the buffer is cleared anyway. On
			// a write failure the buffer is kept and the error is wrapped.
			if (context.outputStream != null) {
				context.outputStream.write(bytes);
				context.outputStream.flush();
			}
			buffer.setLength(0);
		} catch (Exception ex) {
			throw new FunctionException("rsb:json_repsonse",
					"Unable to write JSON to the response."
							+ "The write failed because of the following error."
							+ ErrorUtil.errorText(ex));
		}
	}

	public void writeError(RequestContext context, FunctionException ex)
			throws FunctionException {
		buffer.append(separator + "{");
		buffer.append("\"" + escape("rsb:ecode") + "\":\"" + escape(ex.getErrorCode()) + "\",");
		buffer.append("\"" + escape("rsb:emessage") + "\":\"" + escape(ex.getMessage()) + "\"");
		buffer.append("}");
		flushResponse(context);
	}

	protected String escape(String text) {
		StringBuilder sb = new StringBuilder();

		// Null or empty text gives an empty string. Quote, backslash, slash and five named control
		// characters are escaped, so a"b/ becomes a\"b\/.
		if (text != null && text.length() > 0) {
			for (int i = 0; i < text.length(); i++) {
				char currentChar = text.charAt(i);
				if(currentChar == '"') {
					sb.append("\\\"");
				} else if(currentChar == '\n') {
					sb.append("\\n");
				} else if(currentChar == '\r') {
					sb.append("\\r");
				} else if(currentChar == '\t') {
					sb.append("\\t");
				} else if(currentChar == '\b') {
					sb.append("\\b");
				} else if(currentChar == '\f') {
					sb.append("\\f");
				} else if(currentChar == '/') {
					sb.append("\\/");
				} else if(currentChar == '\\') {
					sb.append("\\\\");
				} else {
					sb.append(currentChar);
				}
			}
		}

		return sb.toString();
	}

	public void writeEnd(RequestContext context) throws FunctionException {
		// Checked here, so the setting applies only to records processed after this call.
		if (FileUtil2.traceContains("ex_non_rss", context.request)) {
			nonRssMode = true;
		}
        String defaultTitle = "feedhub" + ".json";
        
        // The download name is the rss:title plus .json when a title exists, and feedhub.json
        // otherwise.
        String feedTitle = context.getMetaItem().getFirstValue("rss:title", false);
        if (feedTitle != null)
            feedTitle += ".json";
        else
            feedTitle = defaultTitle;
		if(context.getItem("_httpheaders") != null)
			context.getItem("_httpheaders").setAttribute("Content-Disposition",
                "attachment; filename=" + feedTitle);

		// The opening is only buffered here and goes out with the first flush.
		if (FileUtil2.traceContains("addparen", context.request))
			buffer.append("({\"items\":[");
		else
			buffer.append("{\"items\":[");
	}

}
