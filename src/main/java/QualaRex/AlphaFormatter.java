/*
 * Answers whether an attribute value is made only of letters, returning a caller-chosen string for
 * yes and for no; describe returns the markup that documents the two optional arguments and their
 * defaults.
 */
package QualaRex;

/**
 * Formatter that tells whether an attribute value consists only of letters.
 */
public class AlphaFormatter extends FunctionBase implements Function
{
	/**
	 * Describes the function and all accepted paramaters.
	 */
	public String describe()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([ifalpha][, ifnotalpha])]'" +
				" desc='Returns true (or ifalpha) if all characters in the attribute value are alphabetic and there is" +
				" at least one character, false (or ifnotalpha) otherwise.'>" + 
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<input name='ifalpha' desc='The value returned if the attribute value is alphabetic.' default= 'true' />" + 
				"<input name='ifnotalpha' desc='The value returned if the attribute value is not alphabetic.' default= 'false' />" +
				"<output desc='The string true/false or ifalpha/ifnotalpha as described.'/></rsb:info>";
	}
	
	/**
	 * Performs the formatting on the attribute value.
	 */
	@Override
	public String format(String value, String[] args) throws FunctionException
	{
		// A missing argument keeps its default, so a single argument overrides only the yes
		// result, and a null args array leaves both defaults.
		String argTrue = "true", argFalse = "false";
		if(args != null && args.length > 0)
			argTrue = args[0];
		if(args != null && args.length > 1)
			argFalse = args[1];
		
		// Null or empty input counts as not alphabetic, so "" yields argFalse.
		if(StringUtil.isNullOrEmpty(value))
			return argFalse;
		
		for(int i = 0; i < value.length(); i++)
		{
			// Character.isLetter accepts letters of any script; "abc" yields argTrue, while "ab1"
			// stops at the digit and yields argFalse.
			if(!Character.isLetter(value.charAt(i)))
				return argFalse;
		}
		
		return argTrue;
	}
}
