/*
 * Formatter that subtracts its first argument, 1 by default, from the numeric attribute value;
 * getInfo returns its descriptor text.
 */
package QualaRex;

public class SubtractFormatter extends FunctionBase implements Formatter
{
  	public SubtractFormatter()
  	{
  	}

	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([value])]' desc='Returns the difference between the numeric attribute value and the value specified by the parameter.'>" +
			"<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
			"<input name='value' desc='The numeric value to subtract the attribute value by.' default='1' />" +
			"<output desc='Result of subtracting the specified parameter value from the attribute value .'/>" +
			"</rsb:info>";
	}

	@Override
	public String format(String tagName, String[] queryStr) throws FunctionException
    {
	double minuend = 1.0;
	if(queryStr != null && queryStr.length > 0)
		minuend = StringUtil.parseDouble(queryStr[0], 1.0);
	// subtrahend holds the attribute value and minuend the argument, so "10" with "3" gives 7, and
	// "10" with no arguments gives 9.
	double subtrahend = StringUtil.parseDouble(tagName, 0.0);
	return StringUtil.doubleToString(subtrahend - minuend);
    }

}
