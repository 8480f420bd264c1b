package QualaRex;

/**
 * Returns a smalldatetime value for the specified date and time.
 */
public class SmallDateTimeFromPartsFunction extends FormatterBase implements Function {

	public String getInfo() {
		return "<rsb:info title='SMALLDATETIMEFROMPARTS ( year, month, day, hour, minute )' desc='Returns a smalldatetime value for the specified date and time.'>"
			+ NS_SQL_DATE
			+ "<input name='year' desc='The year.' req='true' />"
			+ "<input name='month' desc='The month.' req='true' />"
			+ "<input name='day' desc='The day.' req='true' />"
			+ "<input name='hour' desc='The hour.' req='true' />"
			+ "<input name='minute' desc='The minute.' req='true' />"
			+ "<output desc='The smalldatetime value.' xs:type='datetime'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String[] values) throws FunctionException {
		if (values.length != 5) {
			throw ErrorFactory.create("SMALLDATETIMEFROMPARTS", "You must set five parameters.", new Object[0]);
		}
		int[] parts = new int[5];
		for (int i = 0; i < 5; i++) {
			if (values[i] == null) {
				return null;
			}
			parts[i] = (int) MathUtil.parseNumber("SMALLDATETIMEFROMPARTS", values[i]);
		}
		if (parts[3] < 0 || parts[3] > 23 || parts[4] < 0 || parts[4] > 59) {
			throw ErrorFactory.create("SMALLDATETIMEFROMPARTS", "Hour or minute is not a valid value.", new Object[0]);
		}
		return new DateFormatter(parts[0], parts[1], parts[2], parts[3], parts[4], 0).format("yyyy-MM-dd HH:mm:ss");
	}
}
