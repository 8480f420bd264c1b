package QualaRex;

/**
 * Callbacks an HTTP provider raises on its owner while it works: log lines, events, errors,
 * status and progress, headers, options, credential requests, received data, messages, result
 * codes and transfer progress. Array arguments let the owner answer back.
 */
public interface ProviderCallbacks
{
	void notifyLog(int logLevel, String message);

	void notifyEvent(String eventId, int eventParam, String message);

	void notifyError(int errorCode, String errorDescription);

	void notifyStatus(int statusCode);

	void notifyProgress(int progressCode, String progressText);

	void notifyHeader(String header, String value);

	void notifyOption(String optionName, boolean[] context);

	void notifyCredential(String authType, String scheme, String host, String realm, String customText, boolean abort);

	void notifyData(byte[] byteData, String httpCode, String httpStatus, String contentType, boolean[] done);

	void notifyMessage(String data);

	void notifyCode(int errorCode);

	void notifyResult(String tag, int resultCode, String resultData);

	void notifyTransfer(int direction, long total, int portion, byte[] buffer);
}
