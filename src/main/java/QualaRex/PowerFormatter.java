/*
 * Formatter that raises the numeric attribute value to the power given as the first argument, 2 by
 * default; getInfo returns its descriptor text.
 */
package QualaRex;

public class PowerFormatter extends FunctionBase implements Formatter
{
  	public PowerFormatter()
  	{
  	}

	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([value])]' desc='Returns the numeric attribute value raised to the power specified by the parameter value.'>" +
			"<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
			"<input name='value' desc='Power to raise the attribute value to.' default='2' />" +
			"<output desc='Result of raising the attribute value to the specified power.'/>" +
			"</rsb:info>";
	}

	@Override
	public String format(String tagName, String[] queryStr) throws FunctionException
    {
	double power = 2.0;
	if(queryStr != null && queryStr.length > 0)
		power = StringUtil.parseDouble(queryStr[0], 2.0);
	// With "3" and no arguments the result is 9; with "2" and "10" it is 1024.
	double number = StringUtil.parseDouble(tagName, 0.0);
	return StringUtil.doubleToString(Math.pow(number, power));
    }

}
