package QualaRex;

/**
 * Returns the angle in radians whose sine is the specified float expression.
 */
public class AsinFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ASIN ( float_expression )' desc='Returns the angle in radians whose sine is the specified float expression.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The float expression.' req='true' />"
			+ "<output desc='The result.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		double d = MathUtil.singleNumber("ASIN", values);
		return "" + Math.asin(d);
	}
}
