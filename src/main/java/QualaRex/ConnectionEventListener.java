package QualaRex;

/**
 * The events of a WhoisClient's connection: connected, status lines, disconnected and errors.
 */
public interface ConnectionEventListener
{
	void connected(int statusCode, String description);

	void connectionStatus(String connectionEvent, int statusCode, String description);

	void disconnected(int statusCode, String description);

	void error(int errorCode, String description);
}
