package QualaRex;

/**
 * The events of an OData client (ODataClient) for the object that owns it.
 */
public interface ODataListener
{
	/** An entity set found in the service metadata. */
	void onEntitySet(String name);

	/** An entry read from a feed or entry document. */
	void onEntry(String id, String updated, String title, String etag);

	/** A property of the selected entity type: its name, Edm type and whether it may be null. */
	void onSchemaProperty(String name, String typeName, boolean nullable);

	/** The connection ended or failed: 0 and "OK", or the error. */
	void onError(int code, String description);

	/** The connection is open (0 and "OK") or could not be opened. */
	void onResult(int code, String description);

	/** A response header. */
	void onHeader(String field, String value);

	/** A cookie the server sets. */
	void onCookie(String path, String name, String value, String expires, String domain, boolean secure);

	/** The response body starts. */
	void onTransferStart(int direction);

	/** A part of the response body: direction, bytes so far, percent done, the bytes. */
	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

	/** The response body ended. */
	void onTransferEnd(int direction);

	/** An error the client reports while it goes on. */
	void onStatus(int code, String description);

	/** The status line of a response: HTTP version, status code, reason. */
	void onRedirect(String httpVersion, int statusCode, String description);
}
