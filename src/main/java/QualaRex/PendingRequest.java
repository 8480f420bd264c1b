package QualaRex;

/**
 * A request in progress. For LDAP: the message id (value) of a request waiting for its answer,
 * and flag once the answer is in. For TDS (TdsSession.readRequest): what reading the received
 * bytes gave, state 1 an SMP header (smpHeader), 2 a whole packet (block), 4 too few bytes yet.
 */
class PendingRequest
{
	public int value;
	public boolean flag;
	public int state;
	public FlaggedBlock block;
	public RecordHeader smpHeader;

	public PendingRequest()
	{
	}

	public PendingRequest(int messageId)
	{
		this.value = messageId;
	}
}
