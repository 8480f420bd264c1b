package QualaRex;

/**
 * Returns the value of the specified expression raised to the specified power.
 */
public class PowerFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='POWER ( float_expression , y )' desc='Returns the value of the specified expression raised to the specified power.'>"
			+ NS_SQL_MATH
			+ "<input name='float_expression' desc='The base.' req='true' />"
			+ "<input name='y' desc='The power.' req='true' />"
			+ "<output desc='The value raised to the power.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 2) {
			throw ErrorFactory.create("POWER", "You must set two parameters.", new Object[0]);
		}
		return MathUtil.formatNumber(Math.pow(MathUtil.parseNumber("POWER", values[0]), MathUtil.parseNumber("POWER", values[1])));
	}
}
