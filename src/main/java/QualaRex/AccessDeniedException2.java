package QualaRex;

/**
 * A login refused by the MySQL server; it carries the error to send back.
 */
class AccessDeniedException2 extends Exception
{
	private final ErrorCode error;

	public AccessDeniedException2(ErrorCode error)
	{
		super(error.getMessage());
		this.error = error;
	}

	public ErrorCode getError()
	{
		return error;
	}
}
