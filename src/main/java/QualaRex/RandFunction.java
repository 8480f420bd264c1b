package QualaRex;

import java.util.Random;

/**
 * Returns a pseudo-random float value from 0 through 1, exclusive.
 */
public class RandFunction extends FormatterBase implements Function {
	private static final Random random = new Random();

	public String getInfo() {
		return "<rsb:info title='RAND ( [seed] )' desc='Returns a pseudo-random float value from 0 through 1, exclusive.'>"
			+ NS_SQL_MATH
			+ "<input name='seed' desc='The optional integer seed.' req='true' />"
			+ "<output desc='A random value.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length < 0 || values.length > 1) {
			throw ErrorFactory.create("RAND", "You must set zero or one parameter.", new Object[0]);
		}
		if (values.length == 1 && values[0] != null) {
			return "" + new Random((long) MathUtil.parseNumber("RAND", values[0])).nextDouble();
		}
		return "" + random.nextDouble();
	}
}
