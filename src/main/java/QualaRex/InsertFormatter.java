/*
 * Formatter that inserts queryStr[1] into the attribute value at the position given by
 * queryStr[0]; getInfo returns its descriptor text.
 */
package QualaRex;

public class InsertFormatter extends FunctionBase implements Formatter
{

	public InsertFormatter()
	{
	}


	public String getInfo()
    {
	return "<rsb:info title='[rss:attr | insert(index, string)]' desc='Inserts the specified string at the specified index.'>" +
		"<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
		"<input name='index' desc='The index of the position in the original value where the new string should be inserted.' required='true' />" +
		"<input name='string' desc='The string to insert into the original value.' required='true' />" +
		"<output desc='The updated string.'/>" +
		"</rsb:info>";
    }


    @Override
    public String format(String tagName, String[] queryStr) throws FunctionException
    {
	// Both arguments are required, and no defaults apply.
	if(queryStr.length < 2)
	    throw new FunctionException(StringUtil.getClassName(this), "Not enough arguments.");

	// The index is clamped to 0..length: for "hello", "10" becomes 5 and "-3" becomes 0.
	int index = Math.min(Math.max(StringUtil.parseInt(queryStr[0], 0), 0), tagName.length());
	String textfrag = queryStr[1];

	// With "hello", index 2 and "XY", the result is "heXYllo".
	return tagName.substring(0, index) + textfrag + tagName.substring(index);
    }

}
