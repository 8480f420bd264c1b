/*
 * Implements REPLACE by checking for exactly three inputs and handing the text, pattern and
 * replacement to one shared ReplaceFormatter.
 */
package QualaRex;

/**
 *	REPLACE(string_expression, string_pattern, string_replacement)
 *	returns the string with all the occurrences of a string replaced by another
*/
public class ReplaceFunction extends FormatterBase implements Function {
	
	/**
	 * One static formatter is shared by every instance.
	 */
	private static final ReplaceFormatter replacer = new ReplaceFormatter();


	public ReplaceFunction() {
	}

	public String getInfo() {
		return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'>" +
			"<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" + 
			"<input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' />" +
			"<input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/>" +
			"<input name='string_replacement' desc='The replacement string.' req='true'/>" +
			"<output desc='The new string.'/>" +
			"</rsb:info>";
	}
	
	@Override
	public String format(String[] inputs) throws FunctionException {
		// A null or wrong-length input array raises an error, but a single null argument yields
		// null instead of an error.
		if (inputs == null || inputs.length != 3) 
			throw ErrorFactory.create(StringUtil.getClassName(
				this), "You must set three parameters.", new Object[0]);
		
		if (inputs[0] == null || inputs[1] == null || inputs[2] == null)
			return null;
			
		// The pattern and the replacement are passed together as the formatter's parameter array,
		// in that order.
		return replacer.format(inputs[0], 
			new String[] {inputs[1], inputs[2]});
	}
}
