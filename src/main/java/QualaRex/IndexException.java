package QualaRex;

/**
 * A malformed or refused MySQL packet or request; the code tells the kind (3: bad data, 4: denied).
 */
class IndexException extends Exception
{
	private final int code;

	public IndexException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
