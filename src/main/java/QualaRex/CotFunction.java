package QualaRex;

/**
 * Returns the trigonometric cotangent of the specified angle in radians.
 */
public class CotFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the specified angle in radians.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The float expression.' req='true' />"
			+ "<output desc='The result.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		double d = MathUtil.singleNumber("COT", values);
		return "" + (1 / Math.tan(d));
	}
}
