/*
 * Formatter that parses a date string and returns its day of the week as a decimal string,
 * counting from Monday as zero. An optional format can be given in the first parameter.
 */
package QualaRex;

public class DayOfWeekFunction2 extends FunctionBase implements Function
{
	public String getInfo()
	{
        return 
        "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([inputformat])]' " +
		"desc='Returns the day of the week as an integer where Monday is 0 and Sunday is 6.'>" + 
		"<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" + 
		"<input name='inputformat' desc='The input format specifier. Default is autodetected.'>" +
		"<output desc='The day of the week as an integer.' />" +
		"</rsb:info>";
	}

	@Override
	public String format(String p_strValue, String[] p_strParams) throws FunctionException
	{
		try
		{
			String strFormat = null;
			if (p_strParams != null && p_strParams.length > 0)
			{
				strFormat = p_strParams[0];
			}
			DateFormatter infoDate = StringUtil.parseDateValue(p_strValue, DateFormatter.now(), strFormat);
			// A raw 1 gives 0 here; a raw 0 gives -1, which the check below turns into 6.
			int nDayOfWeek = infoDate.getDayOfWeek() - 1;

			// Day numbers start with Sunday; Sunday becomes 6 and Monday 0.
			if (nDayOfWeek < 0)
			{
				nDayOfWeek = 6;
			}
			return StringUtil.intToString(nDayOfWeek);
		}
		catch (Exception ex)
		{
			// Any failure, including a parse error, is rethrown as a FunctionException carrying
			// this class's name.
			throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(ex));
		}
	}

}
