package QualaRex;

/**
 * Returns 1 if the expression is a valid date, time, or datetime value; otherwise, 0.
 */
public class IsDateFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ISDATE ( expression )' desc='Returns 1 if the expression is a valid date, time, or datetime value; otherwise, 0.'>"
			+ NS_SQL_DATE
			+ "<input name='expression' desc='The value to test.' req='true' />"
			+ "<output desc='1 or 0.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("ISDATE", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null || values[0].trim().length() == 0) {
			return "0";
		}
		try {
			DateFormatter.parse(values[0]);
			return "1";
		} catch (Exception ex) {
			return "0";
		}
	}
}
