package QualaRex;

/**
 * Receives events as callbacks. Each method is one kind of notification.
 */
public interface ProgressListener2
{
	void onBytes(byte[] data);
	
	void onCode(int code, String description);
	
	void onNamedCode(String tag, int code, String description);

	void onNote(int code, String text);
	
	void onText(String text);
	
	void onPair(String tag, String line);
	
	void onLine(String line);
	
	void onFlags(String tag, boolean[] flags);
	
	void onRecord(String tag, String arg1, String arg2, String arg3, String arg4, boolean addTerminator);
	
	void onEnd(String action);
	void onNamedError(String tag, int code, String description);
	void onWarning(int code, String description);
}
