/*
 * Formats exactly one argument as a run of spaces whose count is that argument parsed as an int.
 * For example, "3" gives three spaces. A null argument, a non-numeric argument, or a count of zero
 * or less gives an empty string. Any other number of arguments raises an error.
 */
package QualaRex;

/**
 * A formatter that returns a string of repeated spaces.
 */
public class SpaceFunction extends FormatterBase implements Formatter
{
	
	public String getInfo()
	{
		return "<rsb:info title='SPACE(repeatcount)' desc='Returns the string that consists of repeated spaces.'>" +
			   "<ns prefix=SqlString         " +
				   "name=http://www.vendor.example/formatters/string " +
				   "/><input name='repeatcount' desc='The number of spaces.' required='true' /><output desc='The string of spaces.'/></rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws FunctionException
	{
		if (args.length != 1)
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must set one parameter.", new Object[0]);
		
		if (args[0] == null) return "";
		
		int repeatcount = 0;
		try
		{
			// A failed parse leaves repeatcount at 0, so the loop below adds nothing.
			repeatcount = Integer.parseInt(args[0]);
		}
		catch (Exception ex)
		{
			// ignored
		}
		
		String result = ""; 
		while (repeatcount > 0)
		{
 			result += ' ';
			repeatcount--;
		}
		return result;
	}
}
