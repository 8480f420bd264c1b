package QualaRex;

/**
 * Returns the current time stamp of the database system as a datetime value.
 */
public class CurrentTimestampFunction extends DateFunctionBase implements Function {

	public String getInfo() {
		return "<rsb:info title='CURRENT_TIMESTAMP()' desc='Returns the current time stamp of the database system as a datetime value.'>"
			+ NS_SQL_DATE
			+ "<output desc='The current date and time.' xs:type='datetime'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		return DateFormatter.now().format(DATETIME_PATTERN);
	}
}
