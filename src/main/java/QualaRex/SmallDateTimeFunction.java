/*
 * Turns five integer strings (year, month, day, hour, minute) into a datetime string. format
 * checks that exactly five parameters arrive, parses them in that order and builds a DateFormatter
 * with seconds fixed at 0, rendering it with a pattern that ends at seconds. Failures are reported
 * through ErrorFactory under this class's name.
 */
package QualaRex;

/**
 * Returns the datetime value for the specified date and time.
 */
public class SmallDateTimeFunction extends FormatterBase implements Function {

   /**
    * Returns metadata for the formatter.
    */
   public String getInfo() {
      // The advertised inputs must stay in the same order as the params indices that format reads.
      return "<rsb:info title='SMALLDATETIMEFROMPARTS(year, month, day, hour, minute)' desc='Returns the datetime value for the specified date and time.'>" +
              "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +
              "<input name='year' desc='The integer expression specifying the year.' req='true'/>" +
              "<input name='month' desc='The integer expression specifying the month.' req='true'/>" +
              "<input name='day' desc='The integer expression specifying the day.' req='true'/>" +
              "<input name='hour' desc='The integer expression specifying the hour.' req='true'/>" +
              "<input name='minute' desc='The integer expression specifying the minute.' req='true'/>" +
              "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>" +
              "</rsb:info>";
   }

   /**
    * Builds the datetime from the five parameters.
    */
   @Override
   public String format(String[] params) throws FunctionException {

       int Year;
       int Month;
       int Day;
       int hour;
       int minute;

      //Verifying param num//参数个数验证
      if (params.length != 5) {
         // Any count other than five fails here before parsing; for example, seven parts, as
         // DATETIMEFROMPARTS takes, are rejected.
         throw ErrorFactory.create(StringUtil.getClassName(this), "You must set five parameters.");
      }

      //Verifying things
      try {
         // Parts are parsed one at a time so the message names the first field that is not an int;
         // a null element also lands in the catch.
         Year = Integer.parseInt(params[0]);
      } catch (Exception e) {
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

      // The sixth argument fixes seconds at 0 because this function takes no seconds input.
      // Nothing here checks that month, day, hour or minute are in range.
      DateFormatter s = new DateFormatter( Year, Month, Day, hour, minute,0);

      return s.format("yyyy-MM-dd HH:mm:ss");

   }

}
