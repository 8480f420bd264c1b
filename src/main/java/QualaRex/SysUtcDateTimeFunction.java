package QualaRex;

/**
 * Returns the current UTC time stamp of the database system as a datetime2 value.
 */
public class SysUtcDateTimeFunction extends DateFunctionBase implements Function {

	public String getInfo() {
		return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current UTC time stamp of the database system as a datetime2 value.'>"
			+ NS_SQL_DATE
			+ "<output desc='The current date and time.' xs:type='datetime'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		return DateFormatter.utcNow().format(DATETIME2_PATTERN);
	}
}
