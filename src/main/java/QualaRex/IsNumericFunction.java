package QualaRex;

/**
 * Tests whether every character is a digit, returning caller-supplied strings instead of
 * true/false when given.
 */
public class IsNumericFunction extends AbstractFunction implements Function
{
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([ifnum][, ifnotnum])]' desc='Returns true (or ifnum) if all characters in the attribute value are digits and there is at least one character, false(or ifnotnum) otherwise.'>" +
			"<ns prefix=String         name=http://www.scripting.example/formatters/string />" +
			"<input name='ifnum' desc='The value returned if the attribute value is numeric.' default= 'true' />" +
			"<input name='ifnotnum' desc='The value returned if the attribute value is not numeric.' default= 'false' />" + 
			"<output desc='The string true/false or ifnum/ifnotnum as described.'/>" +
		"</rsb:info>";
	}
	
	@Override
	public String evaluate(String name, String[] params
		) throws FunctionException
	{
		// Missing parameters fall back to "true" and "false"; extra parameters are ignored.
		String trueValue = (params != null && params.length > 0 ? params[0] : "true");
		String falseValue = (params != null && params.length > 1 ? params[1] : "false");
		
		// Null or empty input is not numeric.
		if (StringUtil.isNullOrEmpty(name)) return falseValue;
		
		for (int i=0; i<name.length(); i++)
		{
			char c = name.charAt(i);
			// Character.isDigit accepts Unicode digits beyond 0-9, and signs or decimal points
			// fail, so "-1" and "1.5" are not numeric.
			if (!Character.isDigit(c)) return falseValue;
		}
		
		return trueValue;
	}
}
