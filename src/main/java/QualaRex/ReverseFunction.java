package QualaRex;

/**
 * Returns the reverse order of a string value.
 */
public class ReverseFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='REVERSE ( string_expression )' desc='Returns the reverse order of a string value.'>"
			+ NS_SQL_STRING
			+ "<input name='string_expression' desc='The string.' req='true' />"
			+ "<output desc='The reversed string.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("REVERSE", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null) {
			return null;
		}
		return new StringBuilder(values[0]).reverse().toString();
	}
}
