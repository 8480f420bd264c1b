/*
 * Formatter that compares an attribute value with its first argument. It returns the second
 * argument on a match and the third on a mismatch, falling back to "true" and "false" when those
 * are not given. describe returns rsb:info markup that documents these parameters.
 */
package QualaRex;

public class IfEqualsFormatter extends FunctionBase implements Function {

	public String describe() {

		return "<rsb:info title='[rss:attr | "
				+ StringUtil.getClassName(this)
				+ "(value[, ifequals][, ifnotequals])]' desc='Compares the attribute value with the first parameter value and returns true (or ifequals) if it they are equal and false (or ifnotequals) if they are not.'>"
				+ "<ns prefix=String         name=http://www.scriptdocs.example/formatters/string />"
				+ "<input name='value' desc='The string to compare with the attribute value.' required='true' />"
				+ "<input name='ifequals' desc='The value returned if attribute value equals the value represented by the first parameter.' default= 'true' />"
				+ "<input name='ifnotequals' desc='The value returned if attribute value does not equal the value represented by the first parameter.' default= 'false' />"
				+ "<output desc='The string true/false or equals/notequals as described.'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String input, String[] args) throws FunctionException {

		String ifEquals = "true"; //$NON-NLS-1$
		String ifNotEquals = "false"; //$NON-NLS-1$

		// The comparison value is mandatory. An empty argument array raises a FunctionException
		// that names this class.
		if (args.length < 1) {
			throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter."); //$NON-NLS-1$
		}

		if (args.length > 1) {
			ifEquals = args[1];
		}

		if (args.length > 2) {
			ifNotEquals = args[2];
		}

		// The comparison is exact and case-sensitive. For example, input "a" with arguments ["A",
		// "yes", "no"] returns "no". A null input throws NullPointerException.
		return input.equals(args[0]) ? ifEquals : ifNotEquals;
	}
}
