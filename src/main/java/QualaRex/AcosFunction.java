package QualaRex;

/**
 * Returns the angle in radians whose cosine is the specified float expression.
 */
public class AcosFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ACOS ( float_expression )' desc='Returns the angle in radians whose cosine is the specified float expression.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The float expression.' req='true' />"
			+ "<output desc='The result.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create("ACOS", "You must set one parameter.", new Object[0]);
		}
		double[] d = new double[1];
		if (!MathUtil.tryParseDouble(values[0], d)) {
			MathUtil.reportInvalidNumber("ACOS", values[0]);
		}
		return "" + Math.acos(d[0]);
	}
}
