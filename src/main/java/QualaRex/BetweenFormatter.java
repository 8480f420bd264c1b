/*
 * Checks whether a numeric attribute value lies in an inclusive range and returns a caller-chosen
 * string for each outcome; getInfo supplies the markup that documents the parameters and their
 * defaults.
 */
package QualaRex;

public class BetweenFormatter extends FunctionBase implements Formatter
{
    public String getInfo()
    {
	  return "<rsb:info title='[rss:attr | isbetween(lowvalue, highvalue[, ifbetween][, ifnotbetween])]' " +
		"desc='Returns true (or ifbetween) if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value, false (or ifnotbetween) otherwise.'>" +
		"<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
        "<input name='lowvalue' desc='The lower bound of the range to check.' required='true' />" +
            "<input name='highvalue' desc='The higher bound of the range to check.' required='true' />" +
            "<input name='ifbetween'    desc='The value returned if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value.' default='true'  />" +
            "<input name='ifnotbetween' desc='The value returned if the attribute value is less than the first parameter value or greater than the second parameter value.' default='false' />" +
            "<output desc='The string true/false or ifbetween/ifnotbetween as described.'/>" +
        "</rsb:info>";
    }

    @Override
    public String evaluate(String attValue, String[] params) throws FunctionException
    {
        // Both bounds are required; the two result strings are optional.
        if (params.length < 2)
            throw new FunctionException(StringUtil.getClassName(this), "You must set two parameters.");

        // The value and both bounds go through StringUtil.parseDouble with 0 as its second
        // argument, and the comparison below uses whatever numbers come back.
        double value = StringUtil.parseDouble(attValue, 0);
        double low = StringUtil.parseDouble(params[0], 0);
        double high = StringUtil.parseDouble(params[1], 0);
        // A missing third or fourth parameter falls back to the literal "true" or "false".
        String ifbetween = params != null && params.length > 2 ? params[2] : "true";
        String ifnotbetween = params != null && params.length > 3 ? params[3] : "false";

        // Both ends are inclusive: with bounds 1 and 10, a value of 10 returns ifbetween and 10.5
        // returns ifnotbetween.
        return (value >= low && value <= high) ? ifbetween : ifnotbetween;
    }
}
