package QualaRex;

/**
 * The driver's numbered errors.
 */
public class ErrorCodes {

	public static String getMessage(int code) {
		switch (code) {
		case 201:
			return "The connection is not open.";
		case 240:
			return "No connection has been set for the command.";
		case 400:
			return "Invalid query.";
		case 402:
			return "JOIN queries are not supported.";
		case 404:
			return "The operation is not supported.";
		case 405:
			return "The statement must name every key column of the table in its WHERE clause.";
		case 406:
			return "An autoincrement column must be part of the primary key.";
		case 407:
			return "Only one autoincrement column is allowed.";
		case 408:
			return "An autoincrement column must be of type INTEGER.";
		case 409:
			return "A table with an autoincrement column cannot have a composite primary key.";
		case 450:
			return "The query cannot be processed in remote mode.";
		case 500:
			return "The query cannot be cached.";
		default:
			return "Error " + code + ".";
		}
	}

	public static FunctionException createException(int code) {
		return new FunctionException(String.valueOf(code), getMessage(code));
	}

	public static FunctionException createExceptionWithDetail(int code, String detail) {
		return new FunctionException(String.valueOf(code), getMessage(code) + " " + detail);
	}

	public static FunctionException createDetailedException(int code, String detail) {
		return createExceptionWithDetail(code, detail);
	}

	/**
	 * The exception itself when it is a FunctionException, else one that keeps it as the cause.
	 */
	public static FunctionException asException(Exception ex) {
		if (ex instanceof FunctionException) {
			return (FunctionException) ex;
		}
		return new FunctionException("Exception", StringUtil.getErrorMessage(ex), ex);
	}
}
