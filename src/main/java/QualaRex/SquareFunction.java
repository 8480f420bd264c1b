/*
 * Parses the first parameter as a double and returns its square as Java double text; any extra
 * parameters are ignored.
 */
package QualaRex;

/**
 * Function to return the square of a number.
 */
public class SquareFunction extends FormatterBase implements Function
{
	/**
	 * Description information for this function.
	 *
	 * @return information used for automatic documentation.
	 */
	public String getDescription()
	{
		return "<rsb:info title='SQUARE ( float_expression )' desc='Returns the square of the specified float value.'>" +
			   "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
		       "<input name='float_expression' desc='The expression of type float.' required='true' />" +
		       "<output desc='The square of the specified float value.' xs:type='double'/>" +
		       "</rsb:info>";
	}

	/**
	 * @see FormatterBase#format(String[])
	 */
	@Override
	public String format(String[] parameters) throws FunctionException
	{
		if (parameters.length < 1)
		{
			throw ErrorFactory.create("SQUARE",
				"You must set one parameter.", new Object[0]);
		}

		// The one-element array lets tryParseDouble return the number alongside its boolean
		// result.
		double[] value = new double[1];

		if (!MathUtil.tryParseDouble(parameters[0], value))
		{
			MathUtil.reportInvalidNumber("SQUARE", parameters[0]);
		}

		// Concatenation gives Java's double text: "3" yields "9.0", "-2.5" yields "6.25", and
		// "1e200" overflows to "Infinity".
		return "" + (value[0] * value[0]);
	}

}
