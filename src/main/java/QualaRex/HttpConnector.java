package QualaRex;

/**
 * An HTTP request as its users drive it: each verb sends the request to the URL set and returns
 * the response text.
 */
interface HttpConnector {
	String get() throws EngineException;

	String post() throws EngineException;

	String put() throws EngineException;

	String delete() throws EngineException;

	String head() throws EngineException;

	String getResponseText();

	int getStatusCode();
}
