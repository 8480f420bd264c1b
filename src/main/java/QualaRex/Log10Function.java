package QualaRex;

/**
 * Returns the base-10 logarithm of the specified float expression.
 */
public class Log10Function extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='LOG10 ( float_expression )' desc='Returns the base-10 logarithm of the specified float expression.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The float expression.' req='true' />"
			+ "<output desc='The result.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		double d = MathUtil.singleNumber("LOG10", values);
		return "" + Math.log10(d);
	}
}
