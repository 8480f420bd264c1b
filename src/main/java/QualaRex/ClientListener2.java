package QualaRex;

/**
 * Receives the events HttpClientWrapper passes on from its HTTP engine.
 */
public interface ClientListener2
{
	void onLog(int logLevel, String message);

	void onEvent(String eventId, int eventParam, String message);

	void onError(int errorCode, String errorDescription);

	void onStatus(int statusCode);

	void onProgress(int progressCode, String progressText);

	void onHeader(String header, String value);

	void onOption(String optionName, boolean[] context);

	void onCredential(String authType, String scheme, String host, String realm, String customText, boolean abort);

	void onData(byte[] byteData, String httpCode, String httpStatus, String contentType, boolean[] done);

	void onMessage(String data);

	void onCode(int errorCode);

	void onResult(String tag, int resultCode, String resultData);

	void onTransfer(int direction, long total, int portion, byte[] buffer);
}
