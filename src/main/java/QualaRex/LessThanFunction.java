package QualaRex;

/**
 * A formatter which converts the internal value to a number and checks if
 * the value is less than a static value. If so ("ifless" or "true"), else
 * ("ifnotless" or "false")
 * 
 */
public class LessThanFunction extends AbstractFunction implements Formatter
{
	/** 
	 * Interface for returning an HTML string that describes how to use 
	 * the formatter.
	 * 
	 * @return A string containing the description.
	 */
	public String describe() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | ");
		sb.append(StringUtil.getClassName(this));
		sb.append("(value[, ifless][, ifnotless])]' desc='Returns true (or ifless) if the attribute value is less than the parameter value, false (or ifnotless) otherwise.'>");
		sb.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
		sb.append("<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />");
		sb.append("<input name='ifless'    desc='The value returned if the attribute value is less than the parameter value.' default='true'  />");
		sb.append("<input name='ifnotless' desc='The value returned if the attribute value is not less than the parameter value.' default='false' />");
		sb.append("<output desc='The string true/false or ifless/ifnotless as described.'/>");
		sb.append("</rsb:info>");
		
		return sb.toString();
	}

	/** 
	 * Interface for returning the formatted value. 
	 * 
	 * @param attributeValue	The value to format.
	 * @param args	The data specified within the parenthesis of the formatter.
	 *
	 * @return The formatted value.
	 */
	@Override
	public String evaluate(String attributeValue, String[] args) throws FunctionException
	{
		if(args.length < 1)
			throw new FunctionException(StringUtil.getClassName(this),"You must set one parameter.");
		
		// Unparsable values compare as 0.0, so "abc" < "5" gives ifless.
		double av = StringUtil.parseDouble(attributeValue, 0.0),
			pv = StringUtil.parseDouble(args[0], 0.0);
		
		// args is dereferenced above, so these null checks never change the result.
		String ifless = (args != null && args.length > 1) ? args[1] : "true",
			ifnotless = (args != null && args.length > 2) ? args[2] : "false";
		
		return (av < pv) ? ifless : ifnotless;
	}
}
