package QualaRex;

/**
 * Returns the character expression with uppercase character data converted to lowercase.
 */
public class LowerFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='LOWER ( character_expression )' desc='Returns the character expression with uppercase character data converted to lowercase.'>"
			+ NS_SQL_STRING
			+ "<input name='character_expression' desc='The character expression.' req='true' />"
			+ "<output desc='The string in lowercase.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("LOWER", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null) {
			return null;
		}
		return values[0].toLowerCase();
	}
}
