/*
 * Turns seven integer strings (year, month, day, hour, minute, seconds, milliseconds) into a
 * formatted datetime string. getInfo advertises the inputs. format checks the count, parses each
 * part in that order and hands the seven ints to a DateFormatter, which renders them with a fixed
 * pattern. Every failure is raised as an error built by ErrorFactory under this class's name.
 */
package QualaRex;

/**
 * Returns the datetime value for the specified date and time parts.//通过给定的year,month,day返回对应的时间值
 */
public class DateTimeFromPartsFunction extends FormatterBase implements Function {

  /**
   * Returns metadata for the formatter.
   */
  public String getInfo() {
    // The metadata lists the seven required inputs in exactly the order that format reads them
    // from params, so both must stay in step when a part is added or reordered.
    return "<rsb:info title='DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds)' desc='Returns the datetime value for the specified year, month, and day.'>" +
            "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +
            "<input name='year' desc='The integer expression specifying the year.' req=true/>" +
            "<input name='month' desc='The integer expression specifying the month.' req=true/>" +
            "<input name='day' desc='The integer expression specifying the day.' req=true/>" +
            "<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
            "<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
            "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +
            "<input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/>" +
            "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>" +
            "</rsb:info>";
  }

  /**
   * Builds the datetime from the seven parameters.
   */
  @Override
  public String format(String[] params) throws FunctionException {

    int Year;
    int Month;
    int Day;
    int hour;
    int minute;
    int seconds;
    int milliseconds;

    // The count is checked before any parsing, so six or eight parameters fail with the count
    // message even when every value is numeric.
    if (params.length != 7) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "You must set seven parameters.");
    }

    //Verifying stuff//校验
    try {
      // Each part is parsed on its own so the error names the first bad field; for {"10","x",...}
      // parsing stops at params[1] with the month message. Only int syntax is checked:
      // out-of-range values such as month 13 or minute 75 pass through unchanged.
      Year = Integer.parseInt(params[0]);
    } catch (Exception e) {
      // Catching Exception also covers a null element, which parseInt rejects with
      // NumberFormatException.
      throw ErrorFactory.create(StringUtil.getClassName(this), "Year is not a valid value.");
    }

    try {
      Month = Integer.parseInt(params[1]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Month is not a valid value.");
    }

    try {
      Day = Integer.parseInt(params[2]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Day is not a valid value.");
    }

    try {
      hour = Integer.parseInt(params[3]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Hour is not a valid value.");
    }

    try {
      minute = Integer.parseInt(params[4]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Minutes is not a valid value.");
    }

    try {
      seconds = Integer.parseInt(params[5]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Seconds is not a valid value.");
    }
    try {
      milliseconds = Integer.parseInt(params[6]);
    } catch (Exception e) {
      throw ErrorFactory.create(StringUtil.getClassName(this), "Milliseconds are not a valid value.");
    }

    //Format//格式化为制定格式
    DateFormatter s = new DateFormatter( Year, Month, Day, hour, minute, seconds, milliseconds);

    // The result is whatever DateFormatter produces for this pattern; since this method does no
    // range checks, any rejection of impossible values has to come from DateFormatter.
    return s.format("yyyy-MM-dd HH:mm:ss.fff");

  }


}
