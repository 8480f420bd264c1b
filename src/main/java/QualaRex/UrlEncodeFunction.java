/*
 * Passes its input through StringUtil.urlEncode and ignores any extra arguments. getInfo returns
 * descriptive rsb:info markup naming the formatter and its output.
 */
package QualaRex;

/**
 * A formatter to convert strings to the URL-encoded format.
 */
public class UrlEncodeFunction extends AbstractFunction implements Formatter
{
	
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | urlencode()]' desc='Converts the attribute value to a URL-encoded string.'>" +
			   "<ns prefix=HTML             " +
				   "name=http://www.vendor.example/formatters/html " +
				   "/>" +
				   "<output desc='The result of URL encoding.'/>" +
				   "</rsb:info>";
	}
	
	@Override
	public String evaluate(String input, String[] args) throws FunctionException
	{
		return StringUtil.urlEncode(input);
		
	} 
}
