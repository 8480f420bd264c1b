package QualaRex;

/**
 * Returns the angle in radians between the positive x-axis and the ray from the origin to the point (y, x).
 */
public class Atn2Function extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ATN2 ( float_expression , float_expression )' desc='Returns the angle in radians between the positive x-axis and the ray from the origin to the point (y, x).'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression1' desc='The y coordinate.' req='true' />"
			+ "<input name='float_expression2' desc='The x coordinate.' req='true' />"
			+ "<output desc='The angle in radians.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 2) {
			throw ErrorFactory.create("ATN2", "You must set two parameters.", new Object[0]);
		}
		return "" + Math.atan2(MathUtil.parseNumber("ATN2", values[0]), MathUtil.parseNumber("ATN2", values[1]));
	}
}
