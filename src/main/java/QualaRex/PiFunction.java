package QualaRex;

/**
 * Returns the constant value of PI.
 */
public class PiFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='PI ()' desc='Returns the constant value of PI.'>"
			+ NS_SQL_MATH
			+ "<output desc='The value of PI.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 0) {
			throw ErrorFactory.create("PI", "This function takes no parameters.", new Object[0]);
		}
		return "" + Math.PI;
	}
}
