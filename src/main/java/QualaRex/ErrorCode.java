package QualaRex;

/**
 * A MySQL server error: the error number, the SQLSTATE and the message the error packet carries.
 */
class ErrorCode
{
	public static final ErrorCode HANDSHAKE_ERROR = new ErrorCode(1043, "08S01", "Bad handshake");
	public static final ErrorCode ACCESS_DENIED = new ErrorCode(1045, "28000", "Access denied");
	public static final ErrorCode COMMAND_ERROR = new ErrorCode(1047, "08S01", "Unknown command");
	public static final ErrorCode BAD_DATABASE = new ErrorCode(1049, "42000", "Unknown database");
	public static final ErrorCode SYNTAX_ERROR = new ErrorCode(1064, "42000", "You have an error in your SQL syntax");
	public static final ErrorCode UNKNOWN_ERROR = new ErrorCode(1105, "HY000", "Unknown error");
	public static final ErrorCode PACKET_ERROR = new ErrorCode(1158, "08S01", "Got an error reading communication packets");
	public static final ErrorCode NOT_SUPPORTED = new ErrorCode(1235, "42000", "This version doesn't yet support this operation");

	private final int code;
	private final String sqlState;
	private final String message;

	public ErrorCode(int code, String sqlState, String message)
	{
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getSqlState()
	{
		return sqlState;
	}

	public String getMessage()
	{
		return message;
	}

	/** The same error with another message. */
	public ErrorCode withMessage(String message)
	{
		return new ErrorCode(code, sqlState, message);
	}

	/** The error as the response of a statement. */
	public ErrorCode createResponse(String message)
	{
		return withMessage(message);
	}

	public static String describe(Throwable e)
	{
		return ErrorUtil.describe(e);
	}
}
