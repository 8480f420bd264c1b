/*
 * Formatter that cuts an attribute value by counting from its right end. The start index and an
 * optional length are given as arguments.
 */
package QualaRex;

/** Removes the specified number of characters from the right of the attribute value.
*/
public class SubstringFormatter extends FunctionBase implements Function
{
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | substring(index[, length])]' desc='Returns a substring of the attribute value; starts at the index specified by the parameter and counts to the right.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='index' desc='The index at which the substring starts from the right.' required='true' /><input name='length' desc='The length of characters from start index. The substring to the end is returned if length is not specified.'/><output desc='The substring.'/></rsb:info>";
    }

    @Override
    public String format(String attrValue, String[] args) throws FunctionException
    {
        if (args.length<1)
            throw new FunctionException(StringUtil.getClassName(this),"You must set one parameter.");

        int index = StringUtil.parseInt(args[0], 0);

        int length = -1;
        if (args.length>1)
            length = StringUtil.parseInt(args[1], -1);

        // A negative index, or one at or past the value's length, returns the value unchanged.
        if (index>=0 && attrValue.length() > index)
        {
            if (length < 0)
            {
                // Drops the last index characters: "abcdef" with index 2 gives "abcd".
                attrValue = attrValue.substring(0, attrValue.length()-index);
            }
            else
            {
                // Keeps length characters that end index characters from the right. For example,
                // "abcdef" with index 2 and length 3 gives an end of 5 and the result "bcd"; the
                // min keeps the start at 0 or later.
                length = Math.min(attrValue.length(), index + length);
                attrValue = attrValue.substring(attrValue.length()-length, attrValue.length()-index);
            }
        }

        return attrValue;
    }

}
