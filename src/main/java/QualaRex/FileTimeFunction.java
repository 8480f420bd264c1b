/*
 * Formatter that reads the attribute value as a date through StringUtil.parseDateValue and returns
 * it formatted with the optional first parameter as the output format. getInfo returns the
 * rsb:info markup that describes this usage and its format specifiers.
 */
package QualaRex;

public class FileTimeFunction extends AbstractFunction
  implements Formatter
{
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | fromfiletime([outputformat])]' desc='Converts a valid file time to a valid datetime value formatted as specified by the parameter if one was provided.'><ns prefix='Date'           name=http://www.vendor.example/formatters/date /><input name='outputformat' desc='The output format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (windows file time), 'MM/dd/yy', etc.' /><output desc='The filetime converted to a valid datetime string.'/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] params) throws FunctionException
  {
    try
    {
      DateFormatter formatter = StringUtil.parseDateValue(value, DateFormatter.now());
      // A null or empty parameter array passes a null format, leaving the default output to
      // DateFormatter.format.
      String format = (params == null) || (params.length <= 0) ? null : params[0];
      return formatter.format(format);
    }
    catch (Exception e) {
      throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(e));
    }
  }
}
