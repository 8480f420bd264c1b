package QualaRex;

/**
 * The events of a form request (FormRequest) for the object that owns it.
 */
public interface HttpEventListener
{
	/** An error the request reports while it goes on. */
	void onStatus(int code, String description);

	/** A connection step (connecting, firewall, SSL ...) with its status. */
	void onDataItem(String event, int code, String description);

	/** The server redirects to location; accept[0] tells whether to follow. */
	void onFlags(String location, boolean[] accept);

	/** The connection is open (0 and "OK") or could not be opened. */
	void onMessage(int code, String description);

	/** A response header. */
	void onNamedValue(String field, String value);

	/** A cookie the server sets. */
	void onNamedRecord(String path, String name, String value, String expires, String domain, boolean secure);

	/** A body starts: 0 for the request, 1 for the response. */
	void onBegin(int direction);

	/** A part of a body: direction, bytes so far, percent done, the bytes. */
	void onChunk(int direction, long bytesTransferred, int percentDone, byte[] data);

	/** A body ended: 0 for the request, 1 for the response. */
	void onEnd(int direction);

	/** The connection ended or failed: 0 and "OK", or the error. */
	void onTextItem(int code, String description);
}
