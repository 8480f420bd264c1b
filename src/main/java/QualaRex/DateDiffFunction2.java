package QualaRex;

import java.util.Hashtable;

/**
 * <p>Description: Returns the difference (a signed integer) of the specified
 * time interval between the specified start date and end date.</p>
 */

public class DateDiffFunction2 extends FormatterBase implements Function
{
  /**
   * Date part codes used only as switch labels in format; they are table values and differ from
   * the unit numbers handed to diff.
   */
  private static final int YEAR = 0;
  private static final int QUARTER = 1;
  private static final int MONTH = 2;
  private static final int DAY_OF_YEAR = 3;
  private static final int DAY = 4;
  private static final int WEEK = 5;
  private static final int WEEKDAY = 6;
  private static final int HOUR = 7;
  private static final int MINUTE = 8;
  private static final int SECOND = 9;
  private static final int MILLISECOND = 10;
  private static final int MICROSECOND = 11;
  private static final int NANOSECOND = 12;

  /**
   * Maps lowercase names and abbreviations to the codes above; values are autoboxed Integers,
   * unwrapped in format. Keys must stay lowercase because format lowercases its input before the
   * lookup.
   */
  private static Hashtable datePartCodes = new Hashtable();

  static
  {
    datePartCodes.put("year", YEAR);
    datePartCodes.put("yy", YEAR);
    datePartCodes.put("yyyy", YEAR);

    datePartCodes.put("quarter", QUARTER);
    datePartCodes.put("qq", QUARTER);
    datePartCodes.put("q", QUARTER);

    datePartCodes.put("month", MONTH);
    datePartCodes.put("mm", MONTH);
    datePartCodes.put("m", MONTH);

    datePartCodes.put("dayofyear", DAY_OF_YEAR);
    datePartCodes.put("dy", DAY_OF_YEAR);
    // Single "y" selects day of year, not year; "m" is month, while minute uses "mi" or "n".
    datePartCodes.put("y", DAY_OF_YEAR);

    datePartCodes.put("day", DAY);
    datePartCodes.put("dd", DAY);
    datePartCodes.put("d", DAY);

    datePartCodes.put("week", WEEK);
    datePartCodes.put("wk", WEEK);
    datePartCodes.put("ww", WEEK);

    datePartCodes.put("weekday", WEEKDAY);
    datePartCodes.put("dw", WEEKDAY);

    datePartCodes.put("hour", HOUR);
    datePartCodes.put("hh", HOUR);

    datePartCodes.put("minute", MINUTE);
    datePartCodes.put("mi", MINUTE);
    datePartCodes.put("n", MINUTE);

    datePartCodes.put("second", SECOND);
    datePartCodes.put("ss", SECOND);
    datePartCodes.put("s", SECOND);

    datePartCodes.put("millisecond", MILLISECOND);
    datePartCodes.put("ms", MILLISECOND);

    datePartCodes.put("microsecond", MICROSECOND);
    datePartCodes.put("mcs", MICROSECOND);

    datePartCodes.put("nanosecond", NANOSECOND);
    datePartCodes.put("ns", NANOSECOND);
  }

  public DateDiffFunction2()
  {
  }

  /**
   * Returns the descriptor of this formatter.
   *
   * @return    The Descriptor value
   */
  public String getDescriptor()
  {
    // Advertises only the five date parts that format actually computes.
    return
        "<rsb:info title='DATEDIFF ( datepart , startdate , enddate )' " +
        "desc='Returns the difference (a signed integer) of the specified time interval between the specified start date and end date.'>" +
        "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
        "<input name='datepart' desc='The part of the date that is the time interval of the difference between the start date and end date. " +
        "The valid values and abbreviations are day (dd, d), hour (hh), minute (mi, n), second (ss, s), and millisecond (ms).' req=true/>" +
        "<input name='startdate' desc='The datetime expression of the start date.' req=true/>" +
        "<input name='enddate' desc='The datetime expression of the end date.' req=true/>" +
        "<output desc='The difference (integer).' xs:type='int'/>" +
        "</rsb:info>";
  }

  /**
   * Computes the difference between the start date and the end date in the
   * given date part.
   *
   * @param args  The date part, the start date and the end date.
   * @return  String The difference.
   * @throws FunctionException  Error during function.
   */
  @Override
  public String format(String[] args)
      throws FunctionException
  {
    // The argument count is checked first, so a wrong count is reported even when the dates are
    // also invalid.
    if (args.length != 3)
      throw ErrorFactory.newException(StringUtil.getClassName(this),
                                "You must set three parameters.", new Object[0]);
    // Both dates are parsed before the date part is read, so an invalid date is reported ahead of
    // an invalid or unsupported date part. Any exception from parsing is replaced by one naming
    // the rejected text.
    DateFormatter startDate;
    try {
      startDate = DateFormatter.parse(args[1]);
    } catch (Exception ex) {
      throw ErrorFactory.newException(StringUtil.getClassName(this),
                                "The value is not a valid datetime. Provided [{0}].", new Object[] {args[1]});
    }
    DateFormatter endDate;
    try {
      endDate = DateFormatter.parse(args[2]);
    } catch (Exception ex) {
      throw ErrorFactory.newException(StringUtil.getClassName(this),
                                "The value is not a valid datetime. Provided [{0}].", new Object[] {args[2]});
    }

    // A null date part becomes the empty string, which is not a key, so it reaches the default
    // branch; lowercasing lets "HH" match "hh".
    final String datePart = (args[0] == null) ? "" : args[0].toLowerCase();
    // Stays -1 when the name is unknown, and no case matches -1.
    int code = -1;

    if (datePartCodes.containsKey(datePart))
      code = ((Integer) datePartCodes.get(datePart)).intValue();

    // the unit passed to diff: 0 days, 1 hours, 2 minutes, 3 seconds, 4 milliseconds
    switch (code)
    {
      case YEAR:
        throw ErrorFactory.newException("datediff", "Year is not yet supported.", new Object[0]);
      case QUARTER:
        throw ErrorFactory.newException("datediff", "Quarter is not yet supported.", new Object[0]);
      case MONTH:
        throw ErrorFactory.newException("datediff", "Month is not yet supported.", new Object[0]);
      case DAY_OF_YEAR:
        throw ErrorFactory.newException("datediff", "Dayofyear is not yet supported.", new Object[0]);
      case DAY:
        return "" + endDate.diff(startDate, 0);
      case WEEK:
        throw ErrorFactory.newException("datediff", "Week is not yet supported.", new Object[0]);
      case WEEKDAY:
        throw ErrorFactory.newException("datediff", "Weekday is not yet supported.", new Object[0]);
      case HOUR:
        // For example, a date part of "Hour" lowercases to "hour", maps to code 7 and calls diff
        // with unit 1.
        return "" + endDate.diff(startDate, 1);
      case MINUTE:
        return "" + endDate.diff(startDate, 2);
      case SECOND:
        return "" + endDate.diff(startDate, 3);
      case MILLISECOND:
        return "" + endDate.diff(startDate, 4);
      case MICROSECOND:
        throw ErrorFactory.newException("datediff", "Microsecond is not yet supported.", new Object[0]);
      case NANOSECOND:
        throw ErrorFactory.newException("datediff", "Nanosecond is not yet supported.", new Object[0]);
      default:
        // The error text shows the lowercased date part, not the caller's original spelling.
        throw ErrorFactory.newException("DataException", "Invalid date part string [{0}].", new Object[] {datePart});
    }
  }
}
