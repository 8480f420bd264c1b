/*
 * Callback interface for a client's errors, warnings, informational messages and plain text, plus
 * connection setup and teardown, frames, certificate verification and completion.
 */
package QualaRex;

/** EventSink receives notification of errors and events.
*/
public interface EventSink4
{
	void onError(int code, String description);

	void onEvent(String text, int code, String description);

	void onWarning(int code, String description);

	void onInfo(int code, String description);

	void onConnect(String hostName, String method, String username, String password, int timeout, int usestart, int connectionHandle, String userData, int[] transactionId);

    void onDisconnect(String hostName, int connectionHandle, int transactionId, String userData);

    void onFrame(int frameId, byte[] status, int transactionId, int connectionHandle, String description, String userData, int result);

	void onDone();

    void onVerify(byte[] certificate, String archive, String message, String userData, boolean[] verified);

	void onText(String text);
}
