package QualaRex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

   /**
    * Wraps a GregorianCalendar using 1-based months in its API, e.g. month 3 is March, while the
    * calendar stores 0-based months.
    */
   class DateValue
   {
      private GregorianCalendar calendar = null;

      public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
      public static final String DATE_FORMAT = "yyyy-MM-dd";
      private static final String DEFAULT_FORMAT = DATETIME_FORMAT;

      // now
      public DateValue(

      )
      {
         this.calendar = new GregorianCalendar();
      }

      // date only
      public DateValue(int year, int month, int day)
      {
         // GregorianCalendar months are 0-based, so 1 for January becomes 0.
         this.calendar = new GregorianCalendar(year, month - 1, day);
      }

      // datetime 
      public DateValue(int year, int month, int day, int hour, int minute, int second)
      {
         this.calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
      }

      
      static public DateValue parseDateTime(String value
         ) throws FunctionException
      {
         // Always throws; use parseWithFormat for parsing.
         throw new FunctionException("parse", "TODO: Doesn't implementation in Java version.");
      }

      public static DateValue parseWithFormat(String value, String format) throws Exception
      {
         DateValue ret = null;
         Object o = null;
         
         // Null or empty formats fail before parsing starts.
         if ((format == null) || (format.length() <=0)) {
             throw new Exception("Error parsing Date value with no format.");
         }
         
         try {
             SimpleDateFormat df = new SimpleDateFormat(format);
             // Strict parsing rejects out-of-range parts such as month 13 rather than rolling them
             // over.
             df.setLenient(false);
                        
             Date date = df.parse(value);
             // Date.getYear counts from 1900 and getMonth from 0, so both are shifted to match the
             // constructor. Milliseconds are dropped.
             ret = new DateValue(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), 
                                  date.getHours(),date.getMinutes(),date.getSeconds());

         } catch (Exception e) {
            // Every parse failure, including a null value, comes out as this one message and the
            // cause is not kept.
            throw new Exception("Error parsing Date value ["+value+"].");
         }

         return ret;        
      }
      
      
      static public DateValue now()
      {
         return new DateValue();
      }

      public String toDateTimeString()
      {
         return format(DATETIME_FORMAT);
      }

      public String toDateString()
      {
         return format(DATE_FORMAT);
      }

      public int getYear()
      {
         return this.calendar.get(GregorianCalendar.YEAR);
      }

      public int getMonth()
      {
         return this.calendar.get(GregorianCalendar.MONTH) + 1;
      }

      public int getDay()
      {
         return this.calendar.get(GregorianCalendar.DAY_OF_MONTH);
      }

      public int getHour()
      {
         return this.calendar.get(GregorianCalendar.HOUR_OF_DAY);
      }

      public int getMinute()
      {
         return this.calendar.get(GregorianCalendar.MINUTE);
      }

      public int getSecond()
      {
         return this.calendar.get(GregorianCalendar.SECOND);
      }

      public int getMillisecond()
      {
         return this.calendar.get(GregorianCalendar.MILLISECOND);
      }

      
      // Formats with a SimpleDateFormat pattern (default "yyyy-MM-dd HH:mm:ss")
      public String format(String format)
      {
         // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
         if( format == null || format.length() <= 0){ 
             format = DEFAULT_FORMAT;
         }
         
         SimpleDateFormat dateFormat = new SimpleDateFormat(format);
         return dateFormat.format(this.calendar.getTime());
      }
      
   }
