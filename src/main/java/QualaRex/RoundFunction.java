package QualaRex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Returns the numeric value rounded to the specified length or precision. A function value other than 0 truncates instead.
 */
public class RoundFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='ROUND ( numeric_expression , length [ ,function ] )' desc='Returns the numeric value rounded to the specified length or precision. A function value other than 0 truncates instead.'>"
			+ NS_SQL_MATH
			+ "<input name='numeric_expression' desc='The numeric expression.' req='true' />"
			+ "<input name='length' desc='The precision; a negative value rounds left of the decimal point.' req='true' />"
			+ "<output desc='The rounded value.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length < 2 || values.length > 3) {
			throw ErrorFactory.create("ROUND", "You must set two or three parameters.", new Object[0]);
		}
		double value = MathUtil.parseNumber("ROUND", values[0]);
		int length = (int) MathUtil.parseNumber("ROUND", values[1]);
		boolean truncate = values.length == 3 && values[2] != null && !values[2].trim().equals("0");
		BigDecimal result = BigDecimal.valueOf(value).setScale(length, truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP);
		return result.toPlainString();
	}
}
