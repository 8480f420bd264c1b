/*
 * Writes formatter output to the response. writeEnd emits the header built from the request
 * parameters, process emits each item without a root element, and writeStart emits the footer.
 * Each non-empty piece is flushed to the output stream at once, and errors are rethrown rather
 * than written.
 */
package QualaRex;

public class XmlResponseWriter implements RecordWriter2 {

	private final static String XML_CONTENT_TYPE = "application/xml";

	private FeedFormatter formatter = null;
	private StringBuffer buffer = new StringBuffer();

	public XmlResponseWriter(FeedFormatter pFormatter) {
		formatter = pFormatter;
	}


	public void process(RequestContext context, AttributeItem item) throws FunctionException {
		Arguments args = new Arguments(item);
		args.setIncludeRoot(false);
		String newText = formatter.formatItem(args);
		if (newText != null && !newText.equals("")) {
			buffer.append(newText);
			flushResponse(context);
		}
	}


	public void writeStart(RequestContext context) throws FunctionException {
		String newText = formatter.getFooter();
		if (newText != null && !newText.equals("")) {
			buffer.append(newText);
			flushResponse(context);
		}
	}


	private void flushResponse(RequestContext context) throws FunctionException {
		try {
			// Write the buffered text to the output stream, if there is one
			byte[] responseData = StringCodec2.toBytes(buffer.toString());
			if (context.outputStream != null) {
				context.outputStream.write(responseData);
				context.outputStream.flush();
			}
			// A fresh buffer after each write keeps a piece from being sent twice.
			buffer = new StringBuffer();
		} catch (Exception ex) {
			throw new FunctionException("rsb:repsonse",
					"Unable to write to the response."
							+ "The write failed because of the following error."
							+ ErrorUtil.errorText(ex));
		}
	}


	public void writeError(RequestContext context, FunctionException ex) throws FunctionException {
		// Errors are not written into the XML output; the caller receives the exception unchanged.
		throw ex;
	}


	public void writeEnd(RequestContext context) throws FunctionException {
		String newText = formatter.getHeader(new Arguments(context.getParams()), null);
		if (newText != null && !newText.equals("")) {
			buffer.append(newText);
			flushResponse(context);
		}
	}

}
