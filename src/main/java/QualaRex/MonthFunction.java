package QualaRex;

/**
 * Returns the integer that specifies the month of the specified date.
 */
public class MonthFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='MONTH ( date )' desc='Returns the integer that specifies the month of the specified date.'>"
			+ NS_SQL_DATE
			+ "<input name='date' desc='The datetime string.' req='true' />"
			+ "<output desc='The month.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("MONTH", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null) {
			return null;
		}
		try {
			return "" + DateFormatter.parse(values[0]).getMonth();
		} catch (Exception ex) {
			throw ErrorFactory.create("MONTH", "Invalid date-time string.", new Object[0]);
		}
	}
}
