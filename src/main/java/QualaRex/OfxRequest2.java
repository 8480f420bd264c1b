package QualaRex;

/**
 * The OFX message engine (BaseMessage) as the credit card statement request calls it: the
 * response reader is its reader, a message is built and sent by buildMessage, a transaction
 * response is entered by setParentTag, and the message writes its request in buildRequestBody.
 */
public abstract class OfxRequest2 extends BaseMessage
{
	protected OfxRequest2(Object requestContext, Object tag)
	{
		super(requestContext, tag);
	}

	/** Writes the message's own request (its message set, or just its transaction). */
	public abstract void buildRequestBody(TextBuffer3 buf, boolean addRoot);

	public void writeRequest(TextBuffer3 buf, boolean addHeaderTrailer)
	{
		buildRequestBody(buf, addHeaderTrailer);
	}

	/** Sends the request and reads the response. */
	protected int buildMessage() throws CodedException
	{
		return sendRequest();
	}

	public int clear() throws CodedException
	{
		return clearData();
	}

	public void restart() throws CodedException
	{
		resetRequest();
	}

	protected void setParentTag(String path) throws CodedException
	{
		enterTransactionResponse(path);
	}

	protected int matchTag(String a, String b)
	{
		return compareText(a, b);
	}

	protected int lengthOf(String s)
	{
		return textLength(s);
	}

	protected boolean includeImages()
	{
		return getIncludeImages();
	}

	/** Stores a date given in the DateFormat setting in OFX form. */
	protected int setValue(TextBuffer3 field, String date) throws CodedException
	{
		setDateField(field, date);
		return 0;
	}

	/** An OFX date field in the DateFormat setting; formatted receives it too. */
	protected String formatDate(TextBuffer3 formatted, TextBuffer3 field)
	{
		return getDateField(formatted, field);
	}

	protected void readField(TextBuffer3 value, OfxReader r, String path, boolean required) throws CodedException
	{
		readValue(value, r, path, required);
	}

	protected void handleError(Exception e)
	{
		if (e instanceof CodedException) handleException((CodedException)e);
		else reportError(2000, e.getMessage());
	}

	protected String getCorrectionValue(KeyValueParam p) throws CodedException
	{
		return resolveField(p);
	}

	/** The value of a setting that only the message knows. */
	protected String resolveField(KeyValueParam p) throws CodedException
	{
		return super.getCorrectionValue(p);
	}

	public void reportStatus(String msg, int code, String txt, String detail)
	{
		notifyListener(msg, code, txt, detail);
	}

	public void reportError(int code, String txt)
	{
		notifyError(code, txt);
	}

	/** Receives a status the server reported that was no error. */
	public void notifyListener(String message, int code, String status, String extension)
	{
	}

	/** Receives an error met while the message was set up. */
	public void notifyError(int code, String message)
	{
	}
}
