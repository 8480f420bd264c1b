package QualaRex;

public class CeilingFunction extends FormatterBase implements Function
{

	public String getInfo()
	{

		return  "<rsb:info title='CEILING ( numeric_expression )' " +
			"desc='Returns the smallest integer greater than or equal to the specified numeric expression.'>" +
			"<ns prefix=SqlMath " +
			"       name=http://www.vendor.example/formatters/string />" +
			"<input name='numeric_expression' " +
			"desc='The expression of an indeterminate numeric data type except for the bit data type.' " +
			"required='true' />" +
			"<output desc='The smallest integer greater than or equal to the specified numeric expression.' " +
			"xs:type='int'/>" +
			"</rsb:info>";
	}

	@Override
	public String format( String[] args ) throws FunctionException{

		if ( args.length < 1 ){
			// A call with no arguments fails here; any arguments after the first are ignored.
			throw ErrorFactory.createException( "CEILING",
			                       "At least one parameter is required.", new Object[0]);
		}

		// The one-element array is the out parameter that tryParseDouble fills.
		double[] d= new double[1];
		if (!MathUtil.tryParseDouble(args[0], d)) {
			MathUtil.reportInvalidNumber("CEILING", args[0]);
		}

		// For example, "2.1" becomes 3.0 and "-2.7" becomes -2.0 before formatting.
		return "" + MathUtil.formatNumber(Math.ceil(d[0]));
	}
}
