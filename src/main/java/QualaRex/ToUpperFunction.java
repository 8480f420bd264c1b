/*
 * Formatter that returns the attribute value in upper case using the default locale. Parameters
 * are ignored, and the value must not be null.
 */
package QualaRex;

public class ToUpperFunction extends FunctionBase implements Function
{
	public String getInfo()
	{
		return
		"<rsb:info title='[rss:attr | toupper()]' " +
		"desc='Returns the string represented by the attribute value with all characters converted to uppercase.'>" +
		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
		"<output desc='An uppercase version of the attribute value.'/>" +
		"</rsb:info>";
	}

	@Override
	public String format(String p_strValue, String[] args) throws FunctionException
	{
		return p_strValue.toUpperCase();
	}
}
