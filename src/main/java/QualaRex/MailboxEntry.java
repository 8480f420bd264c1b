package QualaRex;

/**
 * One mailbox of an IMAP LIST or LSUB answer.
 */
class MailboxEntry
{
	private String name;
	private String delimiter;
	private String flags;

	MailboxEntry(String name, String delimiter, String flags)
	{
		this.name = name;
		this.delimiter = delimiter;
		this.flags = flags;
	}

	String getName() { return name; }

	String getDelimiter() { return delimiter; }

	String getFlags() { return flags; }
}
