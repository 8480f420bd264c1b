package QualaRex;

/**
 * A failure while a MySQL session runs a statement; the code tells the kind (4: bad SQL).
 */
class SessionException extends Exception
{
	private final int code;

	public SessionException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
