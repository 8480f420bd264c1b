/*
 * Implements the EOMONTH function by moving a parsed date forward by the month offset plus one,
 * taking the first day of that month and stepping back one day. format accepts one or two string
 * arguments and reports every bad input through ErrorFactory.
 */
package QualaRex;

/**
 * The implementation of the <code>EOMONTH</code> SQL function.
 */
public class EomonthFunction extends FormatterBase implements Function {
	public EomonthFunction() {
	}

	public String describeXml() {
		String xml = "";
		xml += "<rsb:info title='EOMONTH(start_date [, month_to_add ])' desc='Returns the last day of the month that contains the specified date with an optional offset.'>";
		xml += "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />";
		xml += "<input name='start_date' desc='The datetime expression specifying the date for which to return the last day of the month.' req=true />";
		xml += "<input name='month_to_add' desc='The optional integer expression specifying the number of months to add to start_date.' />";
		xml += "<output desc='The date of the last day of the month.' xs:type='date'/>";
		xml += "</rsb:info>";
		return xml;
	}

	@Override
	public String format(String[] args) throws FunctionException {
		// Argument count must be one or two; a missing second argument means an offset of zero.
		if(args.length < 1)
			throw ErrorFactory.createException(StringUtil.getClassName(this), "At least one parameter is required.", new Object[0]);
		if(args.length > 2)
			throw ErrorFactory.createException(StringUtil.getClassName(this), "You must set two parameters.", new Object[0]);
		String startDate = args[0];
		String monthToAdd = "";
		if(args.length > 1)
			monthToAdd = args[1];
		DateFormatter dt;
		int numMonthToAdd = 0;
		if(startDate != null && startDate.length() > 0)
			try {
				dt = DateFormatter.parse(startDate);
			} catch(Exception e) {
				throw ErrorFactory.createException(StringUtil.getClassName(this), "The value for start_date is not a valid date.", new Object[0]);
			}
		else
			throw ErrorFactory.createException(StringUtil.getClassName(this), "The value for start_date is not a valid date.", new Object[0]);
		try {
			// An empty or null month_to_add keeps the offset at zero rather than failing.
			if(monthToAdd != null && monthToAdd.length() > 0)
				numMonthToAdd = Integer.parseInt(monthToAdd);
		} catch(Exception e) {
			throw ErrorFactory.createException(StringUtil.getClassName(this), "The value for month_to_add must be an integer.", new Object[0]);
		}
		// Moving one month past the target and then back one day avoids needing each month's
		// length. For example, a date in January with month_to_add 1 is moved by addMonths(2) into
		// March, and the day before the first of March is the last day of February.
		dt.addMonths(numMonthToAdd + 1);
		// Only the year and month are kept, so the original day of the month cannot affect the
		// result.
		DateFormatter lastDay = new DateFormatter(dt.getYear(), dt.getMonth(), 1);
		lastDay.addDays(-1);
		return lastDay.format("yyyy-MM-dd");
	}
}
