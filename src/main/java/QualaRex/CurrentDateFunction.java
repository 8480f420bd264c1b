/*
 * Formats the current time with an optional format specifier and supplies XML help describing that
 * argument; format does the work, and getHelpXml only documents it.
 */
package QualaRex;

public class CurrentDateFunction extends FormatterBase implements Function
{

	public String getHelpXml()
	{

		return "<rsb:info title='CURRENT_DATE()' "
				+ "desc='Returns the current datetime value.'>"
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
				+ "<input name='outputformat' desc='The format specifier. "
						+ "Valid specifiers: d(short date pattern), D(long date pattern), "
						+ "f(long date/short time pattern), F(long date/time pattern), "
						+ "g(general short date/time pattern), G(general short date/long time pattern), "
						+ "r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), "
						+ "T(long time pattern), file(windows file time), MM/dd/yy, etc.' />"
				+ "<output desc='Returns the current system time stamp.' xs:type='datetime'/>" + "</rsb:info>";
	}

	@Override
	public String format(String[] args) throws FunctionException
	{

		// Null or empty arguments fall back to the G specifier, while two or more arguments raise
		// an error through ErrorFactory before any formatting happens.
		if (args != null && args.length > 1)
			throw ErrorFactory.createError("current_date", "You must set one parameter.");

		return DateFormatter.now().format((args != null && args.length > 0) ? args[0] : "G");
	}
}
