/*
 * Formatter that returns, as a string, the 1-based position of the first attribute array entry
 * equal to its first argument, or -1 when no entry matches.
 */
package QualaRex;

public class ArrayFindFunction implements Formatter
{
    public ArrayFindFunction()
    {

    }

	public String getInfo()
	{
        return
			"<rsb:info title='[rss:attr | arrayfind(substring)]' desc='Returns the index at which the string is found in the attribute array. The index is 1 based.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<input name='searchstring' desc='The string to search for in the original value.' required='true' />" +
				"<output desc='The index at which the string is found.  If the string is not found, -1 is returned.'/>" +
			"</rsb:info>";
	}

    public String evaluate(String[] attributeValue, String args[]) throws FunctionException
    {
        int index;

        if(args.length < 1)
            throw new FunctionException(StringUtil.getClassName(this),"You must set one parameter.");

        // Matching is exact and case-sensitive, null entries are skipped and extra arguments are
        // ignored; for example, entries {"a", null, "b"} searched for "b" give "3".
        for(index = 0; index < attributeValue.length; index++)
            if(attributeValue[index] != null && attributeValue[index].equals(args[0]))
                return StringUtil.intToString(index + 1);

        return StringUtil.intToString(-1);
    }
}
