package QualaRex;

/**
 * A request still waiting for its answer. An LDAP request is known by its message id (value)
 * and is done once its answer has come (flag). A TDS request being read keeps its read state,
 * its SMP header and the packet read.
 */
class PendingRequest
{
	/** The message id of the LDAP request. */
	int value;

	/** Set once the answer to the request has come. */
	boolean flag = false;

	/** 0 not read, 1 SMP header found, 4 waiting for more data ... (TDS). */
	int state = 0;

	RecordHeader smpHeader = null;

	FlaggedBlock block = null;

	PendingRequest()
	{
	}

	PendingRequest(int messageId)
	{
		this.value = messageId;
	}
}
