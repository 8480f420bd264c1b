package QualaRex;

/**
 * Receives what the OfxClient facade's FTP engine reports: the commands sent, each listing entry,
 * state changes, server replies, errors, progress steps and the data blocks of a transfer.
 */
public interface ResultListener
{
	/** A line sent to the server (or received), its code and its prefix. */
	public void onMessage(String direction, int messageId, String message);

	/** A listing entry: its line, name, whether it is a directory, its size and its time. */
	public void onFileEntry(String line, String name, boolean isDirectory, long size, String modified);

	public void onStatus(int status);

	/** A reply of the server: its code and text. */
	public void onItemText(int code, String text);

	/** An error: its code and description. */
	public void onItemAttribute(int code, String description);

	public void onCount(int step);

	public void onData(int direction, long totalSize, int partSize, byte[] partData);
}
