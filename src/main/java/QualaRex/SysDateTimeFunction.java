package QualaRex;

/**
 * Returns the current time stamp of the database system as a datetime2 value.
 */
public class SysDateTimeFunction extends DateFunctionBase implements Function {

	public String getInfo() {
		return "<rsb:info title='SYSDATETIME()' desc='Returns the current time stamp of the database system as a datetime2 value.'>"
			+ NS_SQL_DATE
			+ "<output desc='The current date and time.' xs:type='datetime'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		return DateFormatter.now().format(DATETIME2_PATTERN);
	}
}
