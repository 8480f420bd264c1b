package QualaRex;

/**
 * The events of a multipart form request (MultipartFormRequest) for the object that owns it.
 */
public interface RequestEventListener
{
	/** An error the request reports while it goes on. */
	void onStatus(int code, String description);

	/** A connection step (connecting, firewall, SSL ...) with its status. */
	void onFieldChange(String event, int code, String description);

	/** The server redirects to location; accept[0] tells whether to follow. */
	void onFlags(String location, boolean[] accept);

	/** The connection is open (0 and "OK") or could not be opened. */
	void onError(int code, String description);

	/** The connection ended or failed: 0 and "OK", or the error. */
	void onWarning(int code, String description);

	/** A response header. */
	void onMessage(String field, String value);

	/** A cookie the server sets. */
	void onRecord(String path, String name, String value, String expires, String domain, boolean secure);

	/** The request body: percent sent so far. */
	void onPercent(int percent);

	/** The response body starts (direction 1). */
	void onCount(int direction);

	/** A part of the response body: direction, bytes so far, percent done, the bytes. */
	void onData(int direction, long bytesTransferred, int percentDone, byte[] data);

	/** The response body ended (direction 1). */
	void onTransferEnd(int direction);
}
