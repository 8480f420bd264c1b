package QualaRex;

/**
 * A source of items that rsb:call runs: an operation, a feed file or a remote feed.
 */
public interface ResponseHandler2
{
	/**
	 * Sets the location (query string or path suffix) the source is read from.
	 */
	void setLocation(String location) throws FunctionException;

	/**
	 * The info document of the source.
	 */
	OperationInfo readResponse(RequestContext context) throws FunctionException;

	/**
	 * Runs the source; each item it produces goes to the context's output callback.
	 */
	void writeResponse(RequestContext context, boolean async) throws FunctionException;
}
