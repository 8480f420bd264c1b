package QualaRex;

/**
 * Returns the value of the expression as a string.
 */
public class ToStringFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='TOSTRING ( expression )' desc='Returns the value of the expression as a string.'>"
			+ NS_SQL_STRING
			+ "<input name='expression' desc='The value.' req='true' />"
			+ "<output desc='The value as a string.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("TOSTRING", "You must set one parameter.", new Object[0]);
		}
		return values[0] == null ? "" : values[0];
	}
}
