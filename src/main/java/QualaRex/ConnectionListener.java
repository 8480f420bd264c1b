package QualaRex;

/**
 * The common type of the event listener interfaces a component hands its events to (HTTP, mail,
 * file transfer, TLS stack ...). Each of those interfaces declares its own callbacks; a component
 * keeps the listener under this type and checks for the narrower one it raises events on.
 * The HTTP client raises its events straight on this type: a listener overrides the ones it
 * wants, the others do nothing.
 */
public interface ConnectionListener
{
	/** The connection ended or failed: 0 and "OK", or the error. */
	default void onError(int code, String description)
	{
	}

	/** A connection step (connecting, firewall, SSL ...) with its status. */
	default void onStatusLine(String event, int code, String description)
	{
	}

	/** The connection is open (0 and "OK") or could not be opened. */
	default void onResult(int code, String description)
	{
	}

	/** The body starts: 0 for the request, 1 for the response. */
	default void onStartTransfer(int direction)
	{
	}

	/** A part of a body: direction, bytes so far, percent done, the bytes. */
	default void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
	{
	}

	/** The body ended: 0 for the request, 1 for the response. */
	default void onEndTransfer(int direction)
	{
	}

	/** An error the control reports while it goes on. */
	default void onStatusEvent(int code, String description)
	{
	}

	/** A response header. */
	default void onHeader(String field, String value)
	{
	}

	/** The status line of a response: HTTP version, status code, reason. */
	default void onResponseStatus(String httpVersion, int statusCode, String description)
	{
	}

	/** A cookie the server sets. */
	default void onSetCookie(String path, String name, String value, String expires, String domain, boolean secure)
	{
	}

	/** The server redirects to location; accept[0] tells whether to follow. */
	default void onRedirect(String location, boolean[] accept)
	{
	}
}
