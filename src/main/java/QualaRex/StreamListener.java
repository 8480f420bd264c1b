/*
 * Callback contract for a stream identified by an int ID: text, data at a byte index, close and
 * error events.
 */
package QualaRex;

public interface StreamListener {
	public void onText(int ID_str, String strMessage);
	public void onClose(int ID_str);
	public void onData(int ID_str, long startByteIndex, int length, byte data[]);
	public void onError(int ID_str);	
}
