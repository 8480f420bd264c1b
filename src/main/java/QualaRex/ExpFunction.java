package QualaRex;

public class ExpFunction extends QualaRex.FormatterBase implements QualaRex.Function
{
	public String getDescription()
	  {
	    return "<rsb:info title='EXP ( float_expression )' desc='Returns the exponential value of the specified float expression. For example, EXP(LOG(20)) is 20.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression.' req=true /><output desc='The exponent of the float expression.' xs:type='float''/></rsb:info>";
	  }

	  @Override
	  public String format(String[] args) throws FunctionException
	  {
	    if (args.length != 1)
	      throw ErrorFactory.createError("EXP", "You must set one parameter.", new Object[0]);
	    float[] value = new float[1];
	    if (!MathUtil.tryParseFloat(args[0], value))
	      MathUtil.reportInvalidNumber("EXP", args[0]);
	    // Raises e to the parsed float and appends the double to an empty string, so EXP(0) yields
	    // "1.0".
	    return Math.pow(2.718281828459045, value[0]) + "";
	  }
}
