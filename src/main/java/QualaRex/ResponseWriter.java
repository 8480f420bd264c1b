/*
 * Writes a prepared response body or an error message straight to the request's output stream;
 * process and writeEnd do nothing.
 */
package QualaRex;

import java.io.IOException;

class ResponseWriter implements RecordWriter2 {

	public void process(final RequestContext ctx, final AttributeItem elem) throws FunctionException {
		return;
	}

	public void writeStart(final RequestContext ctx) throws FunctionException {
		// Nothing is written when the stream or the body is null; an IOException is rethrown as a
		// FunctionException.
		byte[] errorBytes = ctx.response.body;
		try {
			if (ctx.outputStream != null && errorBytes != null) {
				ctx.outputStream.write(errorBytes);
				ctx.outputStream.flush();
			}
		} catch (IOException ex) {
			throw new FunctionException("rsb:write_response",
					"The Orbital Engine failed to write to the response because of the following error. "
							+ ExceptionText.getMessage(ex));
		}
	}

	public void writeError(final RequestContext ctx, final FunctionException error) throws FunctionException {
		try {
			if (ctx.outputStream != null && error != null) {
				// Writes "ERROR:" followed by the text that ExceptionText.getMessage gives for the
				// error, encoded by StringCodec2, then flushes.
				String errorMessage = "ERROR:" + ExceptionText.getMessage(error);
				ctx.outputStream.write(StringCodec2.toBytes(errorMessage));
				ctx.outputStream.flush();
			}
		} catch (IOException ex) {
			throw new FunctionException("rsb:write_response",
					"The Orbital Engine failed to write to the response because of the following error. "
							+ ExceptionText.getMessage(ex));
		}
	}

	public void writeEnd(final RequestContext ctx) throws FunctionException {
		return;
	}
}
