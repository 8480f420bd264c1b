package QualaRex;

/**
 * Returns the positive (+1), zero (0), or negative (-1) sign of the specified expression.
 */
public class SignFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='SIGN ( float_expression )' desc='Returns the positive (+1), zero (0), or negative (-1) sign of the specified expression.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The float expression.' req='true' />"
			+ "<output desc='The result.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		double d = MathUtil.singleNumber("SIGN", values);
		return "" + MathUtil.formatNumber(Math.signum(d));
	}
}
