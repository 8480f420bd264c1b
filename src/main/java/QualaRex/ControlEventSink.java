package QualaRex;

/**
 * The events a socket control fires to its user.
 */
interface ControlEventSink
{
	void onConnected(int code, String description);

	void onConnectionStatus(String event, int code, String description);

	void onDataIn(byte[] data, boolean endOfLine);

	void onError(int code, String description);

	void onReadyToSend();

	void onDisconnected(int code, String description);
}
