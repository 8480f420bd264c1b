/*
 * Function that parses the attribute value as a date, with an optional input format taken from the
 * first parameter, and returns the month from getMonth as a string.
 */
package QualaRex;

public class MonthFunction2 extends FunctionBase implements Function
   {
   public String getInfo()
      {
      StringBuilder results = new StringBuilder();
      results.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("()]' desc='Returns the month component of the date represented by the attribute value expressed as a value between 1 and 12.'>");
      results.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
      results.append("<input name='inputformat' desc='The input format specifier. Default is autodetected.'>");
      results.append("<output desc='The number representation of the month of the year.'/>");
      results.append("</rsb:info>");
      return results.toString();
      }

   @Override
   public String evaluate(String value, String[] parms) throws FunctionException
      {
      try
         {
         String inputFormat = null;
         // Null or empty parms leave the format null, which the getInfo text describes as
         // autodetected.
         if (parms != null && parms.length > 0)
            inputFormat = parms[0];
         // The value is parsed relative to the current time from DateFormatter.now(). Any failure,
         // whether in parsing or otherwise, is rethrown as FunctionException tagged with this
         // class's name.
         return StringUtil.intToString(StringUtil.parseDateValue(value, DateFormatter.now(), inputFormat).getMonth());
         }
      catch (Exception e)
         {
         throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(e));
         }
      }
   }
