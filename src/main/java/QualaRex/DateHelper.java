package QualaRex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateHelper provides conversion methods between:
 * <ul>
 *  <li>Date</li> 
 *  <li>millisecond</li> 
 *  <li>(String)formatted string</li>
 * </ul>  
 *  The String formatted can be specified by a javaDate patterns;
 *
 */
class DateHelper {

  /**
   * Tried in array order, first for a pattern that parses the whole string, then for the first
   * pattern that parses at all, so more specific patterns must stay ahead of looser ones.
   */
  public static final String[] DATE_FORMATS = new String[] {
    "EEE, d MMM yy HH:mm:ss z", // Sun, 12 Sep 11 18:48:55 GMT
    "EEE, d MMM yyyy HH:mm:ss z", // Sun, 12 Sep 2011 18:48:55 GMT
    "d MMM yy HH:mm:ss z", // 12 Sep 11 18:48:55 GMT
    "d MMM yyyy HH:mm:ss z", // 12 Sep 2011 18:48:55 GMT
    "MM/dd/yyyy HH:mm:ss",
    "EEEE, MMMM dd, yyyy h:mm:ss a",
    "yyyy'-'MM'-'dd'T'HH':'mm':'ss", // ISO 8601
    "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
    "M/d/yyyy hh:mm:ss a",
    "M/d/yyyy hh:mm a",
    "EEEE, MMMM dd, yyyy h:mm:ss a",
    "EEEE, MMMM dd yyyy h:mm a",
    "yyMMddHHmmssZ", // yyMMddHHmmssZ 130322183500-0500
    "yyyyMMddHHmmssZ", // yyyyMMddHHmmssZ 19980119070000-0500 || 19980119070000+0500
    "yyyyMMddHHmmss'Z'", // yyyyMMddHHmmss'Z' 19970711190000Z
    "yyMMddHHmmss'Z'", // yyMMddHHmmss'Z' 970711190000Z
    "yyMMddHHmmsszzzz", // yyMMddHHmmss Central Standard Time.
    "yyyyMMddHHmmsszzzz", // yyyyMMddHHmmss Central Standard Time.
    "yyyyMMddHHmmssSSSS",
    "dd-MMM-yyyy HH:mm:ss"
  };

  /**
   * A fixed US locale keeps English month and day names parsing the same on every machine.
   */
  private static Locale locale = Locale.US;

  private Calendar calendar = null;

  /**
   * Returns null instead of throwing so the caller can try the next pattern.
   */
  static Date parseWithFormat(String pattern, String value) {
    try {
      return new SimpleDateFormat(pattern, locale).parse(value); 
    } catch (Exception ex) {
      return null;
    }
  }

  public static String formatNow(String pattern) {
    return new DateHelper().format(pattern);
  }

  static Date parseDate(String dateString) {
    return parseAnyFormat(dateString, true);
  }

  static Date parseAnyFormat(String dateString, boolean throwEx) {
    try {
      // Try each known format in turn.
      Date date = null;
      for (int format = 0; format<DATE_FORMATS.length; format++) {
        ParsePosition pos = new ParsePosition(0);
        date = new SimpleDateFormat(DATE_FORMATS[format], locale).parse(dateString, pos);
        if (date != null && pos.getIndex() == dateString.length()) return date;
      }
      for (int format = 0; format<DATE_FORMATS.length; format++) {
        if ((date = parseWithFormat(DATE_FORMATS[format], dateString)) != null) return date;
      }       
    } catch (Exception ex) {}
    // Reached whenever no pattern matches; the throwEx argument is ignored.
    throw new CodedException2(202, "Date string is in an unknown format.");
  }
  
  /**
   * Formats a Date object into String using specific patterns.
   * @param date the date to be formatted
   * @param format the string representing patterns
   * @return formatted string
   */
  static String formatDate(Date date, String format){
    try{
      return new SimpleDateFormat(format, locale).format(date);
    } catch(Exception ex){
      throw new CodedException2(202, "Could not understand date format string.");
    }
  }
  
  /**
   * Removes the first parenthesized part of a date string, parses the rest
   * and formats it as "MM/dd/yyyy HH:mm:ss".
   *
   * @param str the date string
   * @return the normalized date string
   * @throws CodedException2
   */
  static String normalizeTimestamp(String str) throws CodedException2 {
    // Only the first pair is removed, as in "Mon, 1 Jan 2024 10:00:00 GMT (UTC)".
    int indexOfOpenParenthesis = str.indexOf('(');
    int indexOfCloseParenthesis = str.indexOf(')');
    if (indexOfOpenParenthesis > -1 && indexOfCloseParenthesis > indexOfOpenParenthesis)
      str = str.substring(0, indexOfOpenParenthesis) + str.substring(indexOfCloseParenthesis + 1);
    return formatDate(parseDate(str), "MM/dd/yyyy HH:mm:ss");
  }

  /**
   * Returns now, in a format valid for HTTP transactions: "EEE, d MMM yyyy
   * HH:mm:ss z"
   *
   * @return current date and time in a format valid for HTTP transactions
   */
  public static String currentHttpDate() {
    return formatNow("EEE, d MMM yyyy HH:mm:ss z");
  }

  public static DateHelper now() {
    return new DateHelper();
  }

  public DateHelper() {
    this(new Date());
  }

  public DateHelper(Date currentDate) {
    calendar = Calendar.getInstance();
    calendar.setTime(currentDate);
  }

  /**
   * Generates a string representation of this
   * <tt>DateHelper</tt> object. 
   *  
   * @return String
   */
  @Override 
  public String toString() {
    return format("MM/dd/yyyy HH:mm:ss");  
  }

  public String format(String pattern) {
    return formatDate(toDate(), pattern);
  }

  public Date toDate() {
    return calendar.getTime();
  }

  /**
   * The clone leaves this object's time zone unchanged; the millisecond value is the same instant
   * in any zone.
   */
  public long toEpochMillis() {
    Calendar gmtCalendar = (Calendar)calendar.clone();
    gmtCalendar.setTime(toDate());
    gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    return gmtCalendar.getTimeInMillis();
  }

  public DateHelper addMillis(long millis) {
    calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
    return this;
  }

  /**
   * Seconds go through Calendar.add, so larger fields roll over, for example 59s plus 2 gives the
   * next minute.
   */
  public DateHelper addSeconds(int seconds) {
    calendar.add(Calendar.SECOND, seconds);
    return this;
  }

  public int compareWith(DateHelper other) {
    return toDate().compareTo(other.toDate());
  }
}
