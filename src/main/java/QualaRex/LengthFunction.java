/*
 * Returns the character count of its single argument by delegating to one shared
 * StringLengthFunction.
 */
package QualaRex;

public class LengthFunction extends FunctionBase implements Function {


	/**
	 * A single static instance serves every LengthFunction, so evaluate is called on it from all
	 * of them.
	 */
	private static final StringLengthFunction stringLength = new StringLengthFunction();

	public String getHelpText() {
		return "<rsb:info title='LEN(string_expression)' desc='Returns the number of characters of the specified string expression.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='string_expression' desc='The string expression.' req='true'/><output desc='The number of characters of the specified string expression.' xs:type='int'/></rsb:info>";
	}

	public LengthFunction() {
	}

	@Override
	public String format(String[] args) throws FunctionException {
		// Exactly one argument is required; zero or several raise the error.
		if (args.length != 1)
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must set one parameter.");

		// An empty options array is passed, so only the string itself affects the count.
		return stringLength.evaluate(args[0], new String[0]);
	}
}
