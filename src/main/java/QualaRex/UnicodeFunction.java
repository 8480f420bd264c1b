package QualaRex;

/**
 * Returns the integer value, as defined by the Unicode standard, for the first character of the input expression.
 */
public class UnicodeFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='UNICODE ( ncharacter_expression )' desc='Returns the integer value, as defined by the Unicode standard, for the first character of the input expression.'>"
			+ NS_SQL_STRING
			+ "<input name='ncharacter_expression' desc='The string.' req='true' />"
			+ "<output desc='The code point of the first character.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("UNICODE", "You must set one parameter.", new Object[0]);
		}
		if (values[0] == null || values[0].length() == 0) {
			return null;
		}
		return "" + values[0].codePointAt(0);
	}
}
