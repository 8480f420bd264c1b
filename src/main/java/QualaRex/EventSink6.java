/*
 * Callbacks for status changes and for per-channel messages, errors and data.
 */
package QualaRex;

public interface EventSink6 
{
	void onStatus(int status);
	
	void onMessage(int channel, String message);
	
	void onError(int channel);
	
	void onData(int channel, long tag, int size, byte[] buffer);
}
