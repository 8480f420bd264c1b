package QualaRex;

/**
 * Returns the ASCII code value of the leftmost character of the character expression.
 */
public class AsciiFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ASCII ( character_expression )' desc='Returns the ASCII code value of the leftmost character of the character expression.'>"
			+ NS_SQL_STRING
			+ "<input name='character_expression' desc='The string.' req='true' />"
			+ "<output desc='The code of the first character.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("ASCII", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null || values[0].length() == 0) {
			return null;
		}
		return "" + (int) values[0].charAt(0);
	}
}
