/*
 * Implements a string function that returns where a substring first occurs in an attribute value,
 * searching from an optional start index. getInfo returns the descriptor text for its parameters
 * and output.
 */
package QualaRex;

public class IndexOfFunction extends FunctionBase implements Function
{

    public String getInfo()
    {
        StringBuffer descriptor = new StringBuffer("<rsb:info title='[rss:attr | ");
        descriptor.append(StringUtil.getClassName(this) + "(substring[, startindex]) ]' desc='Returns the lowest index at which the substring is found in the attribute value.'>");
        descriptor.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        descriptor.append("<input name='substring' desc='The string to search for in the original value.' required='true' />");
        descriptor.append("<input name='startindex' desc='The index at which to start the search.' default='0' />");
        descriptor.append("<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>");
        descriptor.append("</rsb:info>");

        return descriptor.toString();
    }

    @Override
    public String evaluate(String value, String[] parameters) throws FunctionException
    {
        // check parameters
        if (parameters.length < 1)
        {
            // The substring in parameters[0] is required, and a missing one raises
            // FunctionException.
            throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
        }
        // parameters contain the substring and an optional start index
        int start;

        if (parameters.length > 1)
        {
            start = StringUtil.parseInt(parameters[1], 0);
        }
        else
        {
            start = 0;
        }
        // Clamps the start into 0 to length-1. For "abc", start 7 becomes 2 and -3 becomes 0. For
        // an empty value, min gives -1 and max lifts it to 0.
        start = Math.max(Math.min(start, value.length() - 1), 0);

        // A missing substring yields -1, and the index is returned as text.
        return StringUtil.intToString(value.indexOf(parameters[0], start));
    }
}
