package QualaRex;

/**
 * Base of the functions that return the current date and time; by itself it answers GETDATE().
 */
public abstract class DateFunctionBase extends FormatterBase {
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss.fff";
	public static final String DATETIME2_PATTERN = "yyyy-MM-dd HH:mm:ss.fffffff";

	public String getInfo() {
		return "";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		return DateFormatter.now().format(DATETIME_PATTERN);
	}
}
