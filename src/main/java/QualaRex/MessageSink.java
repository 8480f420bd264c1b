/*
 * Declares six callback methods that receive text, integer codes, boolean flag arrays, or byte
 * content with a success flag.
 */
package QualaRex;

public interface MessageSink
{
	void onError(String message);

	void onStatus(int code, String text);

	void onMessage(String text, int code, String status);

	void onFlags(String type, int code, boolean[] values);

	void onData(String type, byte[] content, boolean success);

	void onWarning(String type, int code, String text);
}
