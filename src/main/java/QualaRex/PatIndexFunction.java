package QualaRex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns the one-based position of the first occurrence of the LIKE pattern (with % and _ wildcards) in the expression; 0 if it is not found.
 */
public class PatIndexFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='PATINDEX ( pattern , expression )' desc='Returns the one-based position of the first occurrence of the LIKE pattern (with % and _ wildcards) in the expression; 0 if it is not found.'>"
			+ NS_SQL_STRING
			+ "<input name='pattern' desc='The pattern, usually with a leading and trailing %.' req='true' />"
			+ "<input name='expression' desc='The string to search.' req='true' />"
			+ "<output desc='The position.' xs:type='int'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 2) {
			throw ErrorFactory.create("PATINDEX", "You must set two parameters.", new Object[0]);
		}
		if (values[0] == null || values[1] == null) {
			return null;
		}
		String pattern = values[0];
		boolean anchoredStart = !pattern.startsWith("%");
		boolean anchoredEnd = !pattern.endsWith("%");
		String core = pattern.substring(anchoredStart ? 0 : 1, pattern.length() - (anchoredEnd || pattern.length() == 1 ? 0 : 1));
		StringBuilder regex = new StringBuilder();
		for (char c : core.toCharArray()) {
			if (c == '%') {
				regex.append(".*?");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		Matcher m = Pattern.compile((anchoredStart ? "^" : "") + regex + (anchoredEnd ? "$" : ""),
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(values[1]);
		return "" + (m.find() ? m.start() + 1 : 0);
	}
}
