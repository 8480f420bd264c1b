/*
 * Parses date strings against a fixed list of US-locale patterns, formats dates, and wraps one
 * Calendar instant for text output. Each parse or format call builds a new SimpleDateFormat.
 * parseAnyFormat and formatDate report failures as CodedException 202, while parseWithFormat
 * returns null.
 */
package QualaRex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DateTimeValue
{
  /**
   * Order matters: parseAnyFormat takes the first pattern that matches, so a value that fits
   * several patterns is read by the earliest one.
   */
  public static final String[] formats = { "EEE, d MMM yy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yy HH:mm:ss z", "d MMM yyyy HH:mm:ss z", "MM/dd/yyyy HH:mm:ss", "EEEE, MMMM dd, yyyy h:mm:ss a", "yyyy'-'MM'-'dd'T'HH':'mm':'ss", "yyyy'-'MM'-'dd HH':'mm':'ss'Z'", "M/d/yyyy hh:mm:ss a", "M/d/yyyy hh:mm a", "EEEE, MMMM dd, yyyy h:mm:ss a", "EEEE, MMMM dd yyyy h:mm a", "yyMMddHHmmssZ", "yyyyMMddHHmmssZ", "yyyyMMddHHmmss'Z'", "yyMMddHHmmss'Z'", "yyMMddHHmmsszzzz", "yyyyMMddHHmmsszzzz", "yyyyMMddHHmmssSSSS", "dd-MMM-yyyy HH:mm:ss" };
  

  /**
   * Month and day names are parsed and written in English whatever the platform locale is.
   */
  private static Locale locale = Locale.US;
  
  private Calendar calendar = null;
  
  static Date parseWithFormat(String format, String value)
  {
    try

    {
      // parse(String) succeeds when a leading part of value matches and ignores trailing text; any
      // exception, including one for an unmatched value, yields null.
      return new SimpleDateFormat(format, locale).parse(value);
    } catch (Exception e) {}
    return null;
  }
  






  static Date parseDate(String value)
  {
    return parseAnyFormat(value, true);
  }
  









  /**
   * Tries the formats in array order, first taking one that parses the whole value, then the first
   * one that parses at all, so earlier patterns win within each pass;
   * the flag is ignored and an unmatched value always throws code 202.
   */
  static Date parseAnyFormat(String value, boolean throwOnError)
  {
    try
    {
      Date d = null;
      
      for (int i = 0; i < formats.length; i++) {
        // A fresh ParsePosition for each pattern lets its index show how much text was consumed;
        // only a full-length match counts in this pass.
        ParsePosition pos = new ParsePosition(0);
        d = new SimpleDateFormat(formats[i], locale).parse(value, pos);
        if (d != null && pos.getIndex() == value.length()) {
          return d;
        }
      }
      
      // The second pass accepts prefix matches. For example, a value in the MM/dd/yyyy HH:mm:ss
      // pattern followed by " extra" fails the first pass, because the index stops before "
      // extra". Here it is read by that pattern, since the four patterns before it fail at its
      // first characters.
      for (int i = 0; i < formats.length; i++) {
        if ((d = parseWithFormat(formats[i], value)) != null) {
          return d;
        }
      }
      
    } catch (Exception e) {}
    throw new CodedException(202, "Date string is in an unknown format.");
  }
  







  static String formatDate(Date date, String format)
  {
    try
    {
      // A bad pattern or any other failure, such as a null date, is reported as code 202.
      return new SimpleDateFormat(format, locale).format(date);


    }
    catch (Exception e)
    {

      throw new CodedException(202, "Could not understand date format string.")
      ;
    }
  }
  
  public DateTimeValue()
  {
    this(new Date());
  }
  
  public DateTimeValue(Date date) {
    // The Calendar uses the default time zone and locale; formatting reads the instant back
    // through getTime.
    calendar = Calendar.getInstance();
    calendar.setTime(date);
  }
  
  @Override
  public String toString() {
    // toString uses month-first order with a 24-hour clock.
    return formatAs("MM/dd/yyyy HH:mm:ss");
  }
  
  public String formatAs(String format) {
    return formatDate(getTime(), format);
  }
  
  public Date getTime() {
    return calendar.getTime();
  }
}
