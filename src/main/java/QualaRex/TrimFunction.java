/*
 * Returns its value passed through StringUtil.trimLeadingWhitespace and ignores the arguments;
 * getInfo describes it as trimming leading white space.
 */
package QualaRex;

public class TrimFunction extends FunctionBase implements Function
{
	public String getInfo()
	{
		return
		"<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]' " +
		"desc='Trims leading white space from an attribute.'>" +
		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
		"<output desc='The trimmed string.'/>" +
		"</rsb:info>";
	}	

	@Override
	public String evaluate(String s, String[] args) throws FunctionException
	{
		return StringUtil.trimLeadingWhitespace(s);		
	}
}
