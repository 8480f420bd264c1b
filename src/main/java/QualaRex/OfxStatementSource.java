package QualaRex;

/**
 * The owner of an investment statement request: it receives the statuses the server reports
 * that are no error, and the errors met while the request is set up.
 */
public interface OfxStatementSource
{
	void onNamedItem(String name, int code, String message);

	void onIndexedItem(int code, String message);
}
