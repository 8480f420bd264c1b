/*
 * Builds a date from year, month and day text arguments by parsing each with Integer.parseInt and
 * passing the numbers to DateFormatter, whose short-date text is the result. Each argument that
 * fails to parse gets its own error.
 */
package QualaRex;

public class DateFromPartsFunction extends FunctionBase implements Function {


	public String getHelpText() {
    	return "<rsb:info title='DATEFROMPARTS(year, month, day)' desc='Returns the datetime value for the specified year, month, and day.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/></rsb:info>";
	}

	public DateFromPartsFunction()
	{
	}

	@Override
	public String format(String[] args) throws FunctionException
	{
		// One or two arguments pass this check; the missing index then throws inside the matching
		// try below, so the caller sees the month or day error.
		if (args.length < 1 || args.length > 3)
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must set three parameters.");

		int year;
		int month;
		int day;
		try
		{
			// parseInt accepts only an optionally signed decimal integer, so "2024.0", " 2024" or
			// a null argument all give the year error.
			year = Integer.parseInt(args[0]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(StringUtil.getClassName(this), "Year is not a valid value.");
		}

		try
		{
			month = Integer.parseInt(args[1]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(StringUtil.getClassName(this), "Month is not a valid value.");
		}

		try
		{
			day = Integer.parseInt(args[2]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(StringUtil.getClassName(this), "Day is not a valid value.");
		}
		// Range checks for month and day are left to DateFormatter.
		DateFormatter d = new DateFormatter(year, month, day);
		return d.toShortDate();
	}
}
