/*
 * Shifts a date string by a signed count of one calendar or clock unit and returns it formatted.
 * getInfo returns markup describing the four positional parameters. format reads them, parses the
 * value, applies the shift and formats the result, turning any failure into a FunctionException.
 */
package QualaRex;

public class DateAddFunction extends FunctionBase implements Formatter
{

   public DateAddFunction() {}

   public String getInfo()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("([interval][, value][, outputformat][, inputformat])]' ");
      sb.append("desc='Returns a string value of the datetime that results from adding the specified number interval (a signed integer) to the specified date part of the date.'>");

      sb.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");

      sb.append("<input name='interval' desc='The interval you want to add.  Specify Year, Month, Day, Hour, Minute, second, millisecond.' default='Minute' values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>");

      sb.append("<input name='value' desc='The number of intervals you want to add. Can either be positive for dates in the future or negative for dates in the past.' default='1'/>");

      sb.append("<input name='outputformat' desc='The output format specifier. Valid specifiers include ");
      sb.append("d(short date pattern), ");
      sb.append("D(long date pattern), ");
      sb.append("f(long date/short time pattern), ");
      sb.append("F(long date/time pattern), ");
      sb.append("g(general short date/time pattern), ");
      sb.append("G(general short date/long time pattern), ");
      sb.append("r or R(RFC1123 pattern), ");
      sb.append("s(sortable date/time pattern), ");
      sb.append("t(short time pattern), ");
      sb.append("T(long time pattern), ");
      sb.append("file(windows file time), ");
      sb.append("'MM/dd/yy', etc.' />");

      sb.append("<input name='inputformat' desc='The input format specifier. Default is autodetected.'>");

      sb.append("<output desc='String representation of the modified date and time.'/>");

      sb.append("</rsb:info>");

      return sb.toString();
   }

   @Override
   public String format(String value, String[] params)
      throws FunctionException
   {
      try
      {
         // Defaults apply when params is null or shorter: add one minute, parse with no input
         // format, and leave the output format null.
         String interval = "Minute";
         int amount = 1;
         String outputFormat = null;
         String inputFormat = null;

         if (params != null)
         {
            if ( params.length > 0 )
               interval = StringUtil.defaultIfEmpty(params[0], "Minute");

            // The count comes from StringUtil.parseInt with 1 as its fallback; a negative count
            // moves the date backwards, e.g. params {"Day", "-3"} gives a date three days earlier.
            if ( params.length > 1 )
               amount = StringUtil.parseInt(params[1], 1);

            if ( params.length > 2 )
               outputFormat = params[2];

            if ( params.length > 3 )
               inputFormat = params[3];

            // An empty output format falls back to the input format, so a value read as 'MM/dd/yy'
            // is written back the same way; if both are empty the formatter gets whatever
            // inputFormat held.
            if ( StringUtil.isNullOrEmpty(outputFormat) )
               outputFormat = inputFormat;
         }

         // The value is parsed with the input format, falling back to DateFormatter.now() as the
         // default.
         DateFormatter date = StringUtil.parseDateValue(value, DateFormatter.now(), inputFormat);

         // Interval names match case-insensitively, so 'HOUR' and 'hour' both add hours; any other
         // name raises the wrong-interval error below.
         String type = interval.toLowerCase();

         if( type.equals("year") )
            date.addYears(amount);
         else if ( type.equals("month") )
            date.addMonths(amount);
         else if ( type.equals("day") )
            date.addDays(amount);
         else if ( type.equals("hour") )
            date.addHours(amount);
         else if ( type.equals("minute") )
            date.addMinutes(amount);
         else if ( type.equals("second") )
            date.addSeconds(amount);
         else if ( type.equals("millisecond") )
            date.addMillis(amount);
         else
            throw new FunctionException(StringUtil.getClassName(this), "Wrong interval specified.");

         return date.format(outputFormat);
      }
      catch(Exception e)
      {
         // Every exception, including the wrong-interval one thrown above, is rewrapped here with
         // only its message text kept, so callers see a single exception type.
         throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(e));
      }
   }
}
