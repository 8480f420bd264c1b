package QualaRex;

/**
 * Returns the character string that represents the specified datepart of the specified date.
 */
public class DateNameFunction extends FormatterBase implements Function {
	private static final DatePartFunction parts = new DatePartFunction();

	public String getInfo() {
		return "<rsb:info title='DATENAME ( datepart , date )' desc='Returns the character string that represents the specified datepart of the specified date.'>"
			+ NS_SQL_DATE
			+ "<input name='datepart' desc='The part of the date to return.' req='true' />"
			+ "<input name='date' desc='The datetime string.' req='true' />"
			+ "<output desc='The date part.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		return parts.format(values);
	}
}
