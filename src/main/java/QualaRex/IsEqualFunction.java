/*
 * Formatter that compares an attribute value with one parameter as numbers and returns a
 * caller-chosen string for the equal or unequal case; getInfo returns the markup that describes
 * its inputs.
 */
package QualaRex;

public class IsEqualFunction extends AbstractFunction implements Formatter
{
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | isequal(value[, ifequal][, ifnotequal])]' desc='Returns true (or ifequal) if the attribute value is equal the parameter value, false (or ifnotequal) otherwise.'>" + 
			"<ns prefix=Math " + 
			"            name=http://www.scriptlib.example/formatters/math " + "/>" + 
			"<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" + 
			"<input name='ifequal'    desc='The value returned if the attribute value is equal the parameter value.' default='true'  />" + 
			"<input name='ifnotequal' desc='The value returned if the attribute value is not equal the parameter value.' default='false' />" + 
			"<output desc='The string true/false or ifequal/ifnotequal as described.'/>" + 
		"</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws FunctionException
	{
		// The comparison value is required, but the two result strings are optional.
		if (params.length < 1)
			throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
		
		// Both sides are read as doubles with 0.0 as the fallback passed in, so "5" and "5.0"
		// compare equal because the check is numeric.
		double dval1 = StringUtil.toDouble(value, 0.0D);
		double dval2 = StringUtil.toDouble(params[0], 0.0D);
		
		// With one parameter the results are "true" and "false". For example, format("3", {"3",
		// "yes", "no"}) returns "yes", and format("4", {"3"}) returns "false".
		String ifequal    = (params != null) && (params.length > 1) ? params[1] : "true";
		String ifnotequal = (params != null) && (params.length > 2) ? params[2] : "false";
		
		return dval1 == dval2 ? ifequal : ifnotequal;
	}
}
