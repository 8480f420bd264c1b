package QualaRex;

/**
 * The events of a MimeHtmlMessage while it sends: protocol trace lines, status lines, progress,
 * transferred data, completion and coded messages.
 */
public interface MessageListener
{
	void onTrace(String messageClass, int code, String text);

	void onStatus(int code, String message);

	void onProgress(int percent);

	void onData(int direction, long count, String countText);

	void onComplete(int direction);

	void onCodeMessage(int code, String message);
}
