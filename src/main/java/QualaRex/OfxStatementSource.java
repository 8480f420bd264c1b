package QualaRex;

/**
 * The owner of an investment statement request: it receives the statuses the server reports
 * that are no error, the errors met while the request is set up, and the server's certificate,
 * on which it may change the decision in accept[0].
 */
public interface OfxStatementSource
{
	void onNamedItem(String name, int code, String message);

	void onIndexedItem(int code, String message);

	void onData(byte[] certificate, String encoding, String subject, String issuer, boolean[] accept);
}
