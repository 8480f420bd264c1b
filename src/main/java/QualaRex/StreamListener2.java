/*
 * Callback for a channel timing out and for received data with a name.
 */
package QualaRex;

public interface StreamListener2
{
	public abstract void onTimeout(int channelId);
	public abstract void onData(int transferred, String name, byte[] data);
}
