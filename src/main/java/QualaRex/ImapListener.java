package QualaRex;

/**
 * The events of an ImapFolder: the mailboxes, message summaries, body parts, headers and ACL
 * entries the server returns, the protocol log, and the progress of each transfer.
 */
public interface ImapListener
{
	void onMailboxData(String text, int code, String detail);

	void onTransferStart(int direction);

	void onTransferEnd(int direction);

	void onHeader(String name, String value);

	void onLog(int direction, String text);

	void onAcl(String mailbox, String identifier, String rights);

	void onMailbox(String name, String delimiter, String flags);

	void onMessageInfo(String id, String subject, String date, String from, String flags, long size);

	void onMessagePart(String part, long size, String contentType, String fileName, String encoding,
		String parameters, String parentSubtype, String contentId, String disposition);

	void onProgress(int direction, int bytes, String bytesText, String text);
}
