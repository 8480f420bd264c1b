package QualaRex;

/**
 * The summary of one message of an IMAP FETCH or SEARCH answer.
 */
class FileRecord
{
	private String id;
	private String subject;
	private String date;
	private String from;
	private String flags;
	private long size;
	private String gmailMessageId;
	private String gmailThreadId;
	private String gmailLabels;

	FileRecord(String id, String subject, String date, String from, String flags, long size,
		String gmailMessageId, String gmailThreadId, String gmailLabels)
	{
		this.id = id;
		this.subject = subject;
		this.date = date;
		this.from = from;
		this.flags = flags;
		this.size = size;
		this.gmailMessageId = gmailMessageId;
		this.gmailThreadId = gmailThreadId;
		this.gmailLabels = gmailLabels;
	}

	String getId() { return id; }

	String getSubject() { return subject; }

	String getDate() { return date; }

	String getFrom() { return from; }

	String getFlags() { return flags; }

	long getSize() { return size; }

	String getGmailMessageId() { return gmailMessageId; }

	String getGmailThreadId() { return gmailThreadId; }

	String getGmailLabels() { return gmailLabels; }
}
