package QualaRex;

/**
 * The events of a mail sending session: protocol trace lines, the start, data and end of each
 * transfer, errors, status lines and addresses the server expands.
 */
public interface MailEventListener
{
	public void onTrace(String line, int category, String client);

	public void onTransferStarted(int index);

	public void onTransfer(int index, long position, byte[] data);

	public void onTransferEnded(int index);

	public void onError(int code, String description);

	public void onStatus(int state, String line);

	public void onExpand(String address);
}
