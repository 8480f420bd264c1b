package QualaRex;

/**
 * Divides the numeric attribute value by the given parameter.
 */
public class DivideFormatter extends FunctionBase implements Function
{
	/**
	 * Returns the Description of the function.
	 * 
	 * @return Contains XML that describes the function and it's parameters.
	 */
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + 
			"([value])]' desc='Returns the result of dividing the numeric attribute value with the specified value of the parameter.'>" + 
			"<ns prefix=Math             name=http://www.formatters.example/formatters/math />" + 
			"<input name='value' desc='The numeric value to devide the numeric attribute value by. Default is 2.' default='2'/>" + 
			"<output desc='The results of dividing the numeric attribute value with the specified parameter value.'/>" +
			"</rsb:info>";
	}

	@Override
	public String format(String attrValue, String[] parameters) throws FunctionException
	{
		// An unparseable attribute counts as 0, and an unparseable or missing divisor as 2, so
		// "10" with no parameter gives 5.
		double attr = StringUtil.parseDouble(attrValue, 0.0);
		double value = 2.0;
		
		if (parameters != null && parameters.length > 0)
			value = StringUtil.parseDouble(parameters[0], 2.0);

		// Double division never throws: a zero divisor gives Infinity, or NaN when the attribute
		// is also 0.
		return StringUtil.doubleToString(attr / value);
	}	
}
