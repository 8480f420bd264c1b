package QualaRex;

/**
 * Returns the string with delimiters added to make it a valid delimited identifier. The quote character is one of \' \" [ ] ( ) < > { } `; the default is [.
 */
public class QuoteNameFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='QUOTENAME ( character_string [ , quote_character ] )' desc='Returns the string with delimiters added to make it a valid delimited identifier. The quote character is one of \' \" [ ] ( ) < > { } `; the default is [.'>"
			+ NS_SQL_STRING
			+ "<input name='character_string' desc='The string.' req='true' />"
			+ "<output desc='The quoted string.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length < 1 || values.length > 2) {
			throw ErrorFactory.create("QUOTENAME", "You must set one or two parameters.", new Object[0]);
		}
		if (values[0] == null) {
			return null;
		}
		String open = values.length == 2 && values[1] != null && values[1].length() > 0 ? values[1].substring(0, 1) : "[";
		String pairs = "[]()<>{}";
		int idx = pairs.indexOf(open);
		String close = idx < 0 ? open : pairs.substring(idx - idx % 2 + 1, idx - idx % 2 + 2);
		if (idx >= 0) {
			open = pairs.substring(idx - idx % 2, idx - idx % 2 + 1);
		}
		if ("'\"`[](){}<>".indexOf(open) < 0) {
			return null;
		}
		// A closing delimiter inside the string is doubled.
		return open + values[0].replace(close, close + close) + close;
	}
}
