package QualaRex;

/**
 * Returns the integer that specifies the day of the month of the specified date.
 */
public class DayFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='DAY ( date )' desc='Returns the integer that specifies the day of the month of the specified date.'>"
			+ NS_SQL_DATE
			+ "<input name='date' desc='The datetime string.' req='true' />"
			+ "<output desc='The day.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("DAY", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null) {
			return null;
		}
		try {
			return "" + DateFormatter.parse(values[0]).getDay();
		} catch (Exception ex) {
			throw ErrorFactory.create("DAY", "Invalid date-time string.", new Object[0]);
		}
	}
}
