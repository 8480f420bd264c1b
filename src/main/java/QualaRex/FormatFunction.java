package QualaRex;

import java.text.DecimalFormat;

/**
 * Returns the value formatted with the specified format: a date pattern when the value is a date, else a decimal pattern such as #,##0.00.
 */
public class FormatFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='FORMAT ( value , format )' desc='Returns the value formatted with the specified format: a date pattern when the value is a date, else a decimal pattern such as #,##0.00.'>"
			+ NS_SQL_STRING
			+ "<input name='value' desc='The value to format.' req='true' />"
			+ "<input name='format' desc='The format pattern.' req='true' />"
			+ "<output desc='The formatted value.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length < 2 || values.length > 3) {
			throw ErrorFactory.create("FORMAT", "You must set two or three parameters.", new Object[0]);
		}
		if (values[0] == null || values[1] == null) {
			return null;
		}
		double[] d = new double[1];
		if (MathUtil.tryParseDouble(values[0], d)) {
			return new DecimalFormat(values[1]).format(d[0]);
		}
		try {
			return DateFormatter.parse(values[0]).format(values[1]);
		} catch (Exception ex) {
			throw ErrorFactory.create("FORMAT", "The value [{0}] is neither a number nor a date.", new Object[] { values[0] });
		}
	}
}
