/*
 * Formatter that splits an attribute value on a delimiter and returns one token chosen by a
 * 1-based index counted from the right. getInfo returns a description of its two required inputs
 * and output, and evaluate does the splitting.
 */
package QualaRex;


public class SplitFunction extends FunctionBase implements Function
{

    public String getInfo ()
    {
        return

            "<rsb:info " +
                "title='[rss:attr | rspit(delimiter, index)]' " +
                "desc='Splits the string represented by the attribute value " +
                    "into tokens delimited with the first parameter and " +
                    "returns the token at the index specified by the second " +
                    "parameter; counts from the right.'>" +

                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +

                "<input " +
                    "name='delimiter' " +
                    "desc='The string used as a separator for splitting the " +
                        "string into tokens.' " +
                    "required='true' />" +

                "<input " +
                    "name='index' " +
                    "desc='The index of the token requested where the first " +
                        "token is at index 1.' " +
                    "required='true' />" +

                "<output desc='The requested token.'/>" +
            "</rsb:info>";
    }


    @Override
    public String evaluate (String attrValue, String [] params)
        throws FunctionException
    {
        // Both the delimiter and the index are required; fewer than two parameters is an error.
        if (params.length < 2)
        {
            throw (new FunctionException (
                        StringUtil.getClassName (this),
                        "You must set two paramters."));
        }

        int offset, index = StringUtil.parseInt (params [1], 1);

        // An index of 0, or a null or empty value, yields "".
        if (index != 0 && !StringUtil.isNullOrEmpty (attrValue))
        {
            // An empty delimiter falls back to a single space.
            String delimiter = StringUtil.isNullOrEmpty (params [0]) ? " " : params [0];
            String [] list = StringUtil.splitByString (attrValue, false, delimiter);

            // Positive indexes count from the right, so "a,b,c" with index 1 gives offset 2 ("c")
            // and index 3 gives "a". Negative indexes count from the left: -1 gives offset 0 ("a")
            // and -3 gives offset 2 ("c"). An index out of range in either direction returns "".
            if (index >= 1 && index <= list.length)
            {
                offset = (list.length - index);
            }
            else if (index < 0 && list.length + index >= 0)
            {
                offset = (-1 - index);
            }
            else
            {
                return ("");
            }

            return (list [offset]);
        }

        return ("");
    }
}
