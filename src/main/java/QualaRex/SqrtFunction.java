/*
 * A SQL math formatter that parses its first argument as a double and returns the square root as
 * text.
 */
package QualaRex;

/**
 * Implements sql math. sqrt operations.
 */
public class SqrtFunction extends FormatterBase implements Function
{
	public String getInfo()
	{
		return
		"<rsb:info title='SQRT ( float_expression )' " +
		"desc='Returns the square root of the specified float value.'>" +
		"<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
		"<input name='float_expression' desc='The expression of type float.' required='true' />" +
		"<output desc='The square root of the specified float expression.' xs:type='double'/>" +
		"</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws FunctionException
	{
		// Only the first argument is used; any others are ignored.
		if (args.length < 1)
			throw ErrorFactory.create("SQRT", "You must set one parameter.");
	
		String value = args[0];
		double[] chH = new double[1];
	
		if (!MathUtil.tryParseDouble(args[0], chH))
			MathUtil.reportInvalidNumber("SQRT", value);
	
		double h = chH[0];
		
   		// Math.sqrt gives NaN for a negative input, so "-4" returns "NaN". The double is
   		// concatenated into a string, so "9" returns "3.0".
   		return "" + Math.sqrt( h );
	}	
}
