/*
 * Formatter that maps a year value to one of two strings chosen by the caller, depending on
 * whether DateFormatter.isLeapYear holds for it; describe returns the usage markup.
 */
package QualaRex;

public class LeapYearFunction extends AbstractFunction implements Formatter {

	public String describe() {
		return new StringBuilder()
			.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this))
			.append("([ifleap][, ifnotleap])]' desc='")
			.append("Returns true (or ifleap) if the year represented by the attribute value(4 digits) is a leap year. ")
			.append("Otherwise returnes false (or ifnotleap).")
			.append("'>")
			.append("<ns prefix='Date'           name=http://www.orbital.example/formatters/date />")
			.append("<input name='ifleap'    desc='The value returned if the attribute value is a leap year.' default='true'  />")
			.append("<input name='ifnotleap' desc='The value returned if the attribute value is not a leap year.' default='false' />")
			.append("<output desc='True (or ifleap) if the year is leap. False (or ifnotleap) otherwise.' />")
			.append("</rsb:info>")
			.toString();
	}

	@Override
	public String evaluate(String value, String[] params) throws FunctionException {
		// Missing params fall back to "true" and "false", e.g. params ["yes"] give "yes" for a
		// leap year and "false" otherwise.
		String ifleap = params != null && params.length > 0 ? params[0] : "true";
		String ifnotleap = params != null && params.length > 1 ? params[1] : "false";
		// A null or empty value counts as not leap and returns ifnotleap without parsing.
		if (StringUtil.isNullOrEmpty(value)) {
			return ifnotleap;
		}
		return DateFormatter.isLeapYear(StringUtil.parseInt(value, 1)) ? ifleap : ifnotleap;
	}
}
