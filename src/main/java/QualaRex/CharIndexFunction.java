package QualaRex;

/**
 * Returns the one-based position of the first string within the second, searching from the optional start location; 0 if it is not found.
 */
public class CharIndexFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='CHARINDEX ( expressionToFind , expressionToSearch [ , start_location ] )' desc='Returns the one-based position of the first string within the second, searching from the optional start location; 0 if it is not found.'>"
			+ NS_SQL_STRING
			+ "<input name='expressionToFind' desc='The string to find.' req='true' />"
			+ "<input name='expressionToSearch' desc='The string to search.' req='true' />"
			+ "<output desc='The position.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length < 2 || values.length > 3) {
			throw ErrorFactory.create("CHARINDEX", "You must set two or three parameters.", new Object[0]);
		}
		if (values[0] == null || values[1] == null) {
			return null;
		}
		int start = 0;
		if (values.length == 3 && values[2] != null) {
			start = Math.max(0, (int) MathUtil.parseNumber("CHARINDEX", values[2]) - 1);
		}
		return "" + (values[1].toLowerCase().indexOf(values[0].toLowerCase(), start) + 1);
	}
}
