package QualaRex;

/**
 * Adds the given parameter to the numeric attribute value.
 */
public class AddFormatter extends FunctionBase implements Formatter
{
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([value])]' desc='Returns the sum of the numeric attribute value and the value specified by the parameter.'>" +
			"<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
			"<input name='value' desc='The numeric value to add to the attribute value.' default='1' />" +
			"<output desc='Result of adding the specified parameter value to the attribute value.'/>" +
			"</rsb:info>";
	}

	@Override
	public String format(String attrValue, String[] parameters) throws FunctionException
	{
		// The parameter defaults to 1; the attribute defaults to 0.
		double value = 1.0;
		if (parameters != null && parameters.length > 0)
			value = StringUtil.parseDouble(parameters[0], 1.0);
		double attr = StringUtil.parseDouble(attrValue, 0.0);
		return StringUtil.doubleToString(attr + value);
	}
}
