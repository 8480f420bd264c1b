/*
 * Implements DATENAME by mapping a case-insensitive date-part name or abbreviation to a part code.
 * It parses the date string with DateFormatter and returns the chosen part as a string. Numeric
 * parts are built by string concatenation, while month, weekday, microsecond and nanosecond go
 * through DateFormatter.format patterns. The part table is filled once in a static block and is
 * only read afterwards.
 */
package QualaRex;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * DATENAME(datepart , date) Returns the character string that represents the
 * specified datepart of the specified date.
 */
public class DatePartFunction extends FormatterBase implements Function {

	private static final int YEAR_PART = 0;
	private static final int QUARTER_PART = 1;
	private static final int MONTH_PART = 2;
	private static final int DAY_OF_YEAR_PART = 3;
	private static final int DAY_PART = 4;
	private static final int WEEK_PART = 5;
	private static final int WEEKDAY_PART = 6;
	private static final int HOUR_PART = 7;
	private static final int MINUTE_PART = 8;
	private static final int SECOND_PART = 9;
	private static final int MILLISECOND_PART = 10;
	private static final int MICROSECOND_PART = 11;
	private static final int NANOSECOND_PART = 12;
	private static final int TZOFFSET_PART = 13;

	/**
	 * Maps each lower-case name and abbreviation to one of the part codes above, with several keys
	 * sharing a code; for example "yy", "yyyy" and "year" all give YEAR_PART.
	 */
	private static Hashtable partCodes = new Hashtable();

	static {
		partCodes.put("year", YEAR_PART);
		partCodes.put("yy", YEAR_PART);
		partCodes.put("yyyy", YEAR_PART);
		partCodes.put("quarter", QUARTER_PART);
		partCodes.put("qq", QUARTER_PART);
		partCodes.put("q", QUARTER_PART);
		partCodes.put("month", MONTH_PART);
		partCodes.put("mm", MONTH_PART);
		partCodes.put("m", MONTH_PART);
		partCodes.put("dayofyear", DAY_OF_YEAR_PART);
		partCodes.put("dy", DAY_OF_YEAR_PART);
		partCodes.put("y", DAY_OF_YEAR_PART);
		partCodes.put("day", DAY_PART);
		partCodes.put("dd", DAY_PART);
		partCodes.put("d", DAY_PART);
		partCodes.put("week", WEEK_PART);
		partCodes.put("wk", WEEK_PART);
		partCodes.put("ww", WEEK_PART);
		partCodes.put("weekday", WEEKDAY_PART);
		partCodes.put("dw", WEEKDAY_PART);
		partCodes.put("hour", HOUR_PART);
		partCodes.put("hh", HOUR_PART);
		partCodes.put("minute", MINUTE_PART);
		partCodes.put("mi", MINUTE_PART);
		partCodes.put("n", MINUTE_PART);
		partCodes.put("second", SECOND_PART);
		partCodes.put("ss", SECOND_PART);
		partCodes.put("s", SECOND_PART);
		partCodes.put("millisecond", MILLISECOND_PART);
		partCodes.put("ms", MILLISECOND_PART);
		partCodes.put("microsecond", MICROSECOND_PART);
		partCodes.put("mcs", MICROSECOND_PART);
		partCodes.put("nanosecond", NANOSECOND_PART);
		partCodes.put("ns", NANOSECOND_PART);
		partCodes.put("tzoffset", TZOFFSET_PART);
		partCodes.put("tz", TZOFFSET_PART);
	}

	public DatePartFunction() {
	}

	public String getDescription() {
		return "<rsb:info title='DATENAME(datepart , date)' desc='Returns the character string that represents the specified date part of the specified date.'>"
				+ "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" + "<input name='datepart' desc='The part of the date to return. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns), and TZoffset (tz).' req='true'/>"
				+ "<input name='date' desc='The datetime expression.' req='true'/>"
				+ "<output desc='The string that represents the specified date part of the specified date.' /></rsb:info>";
	}

	@Override
	public String format(String[] inputs) throws FunctionException {
		// Exactly two inputs are needed: the part name first, then the date string. A null or
		// empty part name is rejected before the date is parsed.
		if (inputs.length != 2)
			throw ErrorFactory.create(StringUtil.getClassName(this), "Two parameters are required.", new Object[0]);

		if (inputs[0] == null || inputs[0].length() <= 0)
			throw ErrorFactory.create(StringUtil.getClassName(this), "The date part cannot be null.", new Object[0]);

		DateFormatter sqlDate;
		String dateStr = inputs[1];
		try {
			sqlDate = DateFormatter.parse(dateStr);
		} catch (Exception ex) {
			throw ErrorFactory.create(StringUtil.getClassName(this), "Invalid date-time string.", new Object[0]);
		}

		// The input is lower-cased before the lookup, so "YYYY" works like "yyyy". A name not in
		// the table leaves the code at -1, which falls to the default branch.
		int partCode = -1;
		if (partCodes.containsKey(inputs[0].toLowerCase())) {
			partCode = ((Integer)partCodes.get(inputs[0].toLowerCase())).intValue();
		}

		switch (partCode) {
		case YEAR_PART:
			return "" + sqlDate.getYear();
		case QUARTER_PART:
			// Months 1 to 3 give quarter 1, months 4 to 6 give quarter 2, and so on; for month 8,
			// (8 - 1) / 3 + 1 = 3.
			return "" + ((sqlDate.getMonth() - 1) / 3 + 1);
		case MONTH_PART:
			// The month is returned through a DateFormatter pattern rather than as a number.
			return sqlDate.format("MMMM");
		case DAY_OF_YEAR_PART:
			return "" + sqlDate.getDayOfYear();

		case DAY_PART:
			return "" + sqlDate.getDay();

		case WEEK_PART:
			// One Calendar is set to the parsed date, with weeks starting on Sunday, and the week
			// number is taken from it.
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			// clear() drops the current time fields, so only the year, month and day set next
			// decide the week.
			cal.clear();
			// Calendar months count from zero, so one is subtracted from getMonth().
			cal.set(sqlDate.getYear(), sqlDate.getMonth() - 1, sqlDate.getDay());
			return "" + cal.get(Calendar.WEEK_OF_YEAR);

		case WEEKDAY_PART:
			return sqlDate.format("dddd");

		case HOUR_PART:
			return "" + sqlDate.getHour();
		case MINUTE_PART:
			return "" + sqlDate.getMinute();
		case SECOND_PART:
			return "" + sqlDate.getSecond();
		case MILLISECOND_PART:
			return "" + sqlDate.getMillisecond();
		case MICROSECOND_PART:
			return sqlDate.format("ffffff");
		case NANOSECOND_PART:
			return sqlDate.format("fffffff00");
		// TZoffset is recognised but always raises an error, while unknown names throw a wrapped
		// exception from the default branch.
		case TZOFFSET_PART:
			throw ErrorFactory.create(StringUtil.getClassName(this), "TZoffset is not yet supported.", new Object[0]);
		default:
			throw new ExceptionWrapper(ErrorFactory.fromMessage("Invalid date-part string."));
		}
	}
}
