package QualaRex;

/**
 * Returns the boolean OR of the attribute value and a parameter.
 */
public class OrFormatter extends FunctionBase implements Function
{
	/**
	 * Returns the Description of the function.
	 * @return Contains XML that describes the function and it's parameters.
	 */
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | or" + 
			"(value)]' desc='Returns the OR of two values.  The values provided on " +
			"each side must be 1/0, yes/no or true/false.'>" + 
			"<ns prefix=Math             name=http://www.formatters.example/formatters/math />" + 
			"<input name='value' desc='The boolean value to compare by.' required='true' />" + 
			"<output desc='The binary OR of the two inputs.'/>" +
			"</rsb:info>";
	}

	/**
	 * Executes the <i>or(<b>value</b>)</i>
	 * @param attrValue The main attribute value operated <b>or()</b> on.
	 * @param parameters The values passed in <b>or(<i>value</i>)</b>
	 * @return The composite attribue results for <b>or(<i>[this], [parameter]</i>)</b>
	 */
	@Override
	public String format(String attrValue, String[] parameters) throws FunctionException
	{
		// Only the first parameter is used.
		if (parameters.length < 1)
			throw new FunctionException(StringUtil.getClassName(this), "You must provide at least one parameter.");

		// A true attribute returns without looking at the parameter; a parse failure counts as
		// false.
		try {
			if (StringUtil.parseBoolean(attrValue, false))
				return "true";
		}catch(Exception ignore){}

		// The result is the parameter's truth value, and any failure to parse it gives "false".
		try {
			return (StringUtil.parseBoolean(parameters[0], false) ? "true" : "false");
		}catch(Exception ignore){
			return "false";
		}
	}
}
