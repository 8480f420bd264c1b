/*
 * Implements the DATETIME2FROMPARTS SQL function as a string formatter. format parses eight
 * integer arguments, builds the date and time through DateFormatter as yyyy-MM-dd HH:mm:ss, and
 * appends a fractional part sized by the precision argument. getInfoXml describes the same eight
 * inputs and the datetime output.
 */
package QualaRex;

public class DateTime2FromPartsFunction extends FormatterBase implements Function {
	public String getInfoXml() {
		return "<rsb:info title='DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision)' desc='Returns the datetime value for the specified year, month, and day.'>"
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
				+ "<input name='year' desc='The integer expression specifying the year.' req=true/>"
				+ "<input name='month' desc='The integer expression specifying the month.' req=true/>"
				+ "<input name='day' desc='The integer expression specifying the day.' req=true/>"
				+ "<input name='hour' desc='The integer expression specifying the hour.' req=true/>"
				+ "<input name='minute' desc='The integer expression specifying the minute.' req=true/>"
				+ "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>"
				+ "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>"
				+ "<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>"
				+ "<output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/>"
				+ "</rsb:info>";
	}

	@Override
	public String format(String[] parms) throws FunctionException {
		// Exactly eight arguments are required, and any other count fails before anything is
		// parsed.
		if (parms.length != 8) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Eight parameters are required.", new Object[0]);
		}

		// Each argument is parsed on its own so that a failure reports which part was bad.
		// Integer.parseInt also rejects decimals and padded text, such as "2.5" or " 7".
		int year = 0;
		try {
			year = Integer.parseInt(parms[0]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Year is not a valid value.", new Object[0]);
		}

		int month = 0;
		try {
			month = Integer.parseInt(parms[1]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Month is not a valid value.", new Object[0]);
		}

		int day = 0;
		try {
			day = Integer.parseInt(parms[2]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Day is not a valid value.", new Object[0]);
		}

		int hour = 0;
		try {
			hour = Integer.parseInt(parms[3]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Hour is not a valid value.", new Object[0]);
		}

		int min = 0;
		try {
			min = Integer.parseInt(parms[4]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Minutes is not a valid value.", new Object[0]);
		}

		int sec = 0;
		try {
			sec = Integer.parseInt(parms[5]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Seconds is not a valid value.", new Object[0]);
		}

		int frac = 0;
		try {
			frac = Integer.parseInt(parms[6]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Fraction is not valid.", new Object[0]);
		}

		int precision = 0;
		try {
			precision = Integer.parseInt(parms[7]);
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Precision parameter is not valid.", new Object[0]);
		}

		// Only year through seconds go to DateFormatter; the fraction is built separately below
		// and appended as text.
		DateFormatter dt = new DateFormatter(year, month, day, hour, min, sec);
		String od = dt.format("yyyy-MM-dd HH:mm:ss");
		// The fraction is treated as the leading digits of the fractional second and sized to
		// precision. With precision 3, frac 5 pads to "500", frac 12345 is cut to "123", and frac
		// 123 stays "123".
		String ofrac = frac + "";
		if (precision > ofrac.length()) {
			for (int i = precision - ofrac.length(); i > 0; i--) {
				ofrac += "0";
			}
		} else if (precision <= 0) {
			ofrac = "";
		} else {
			ofrac = ofrac.substring(0, precision);
		}

		if (ofrac.length() > 0) {
			od += "." + ofrac;
		}
		return od;
	}
}
