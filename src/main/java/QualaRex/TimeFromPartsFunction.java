/*
 * Builds a time string HH:MM:SS with an optional fraction from five integer strings: hour, minute,
 * seconds, fraction and precision. Each value is parsed separately so a bad one gets its own
 * error. Hour, minute, seconds and precision are range-checked, then the fraction is padded or cut
 * to the precision's number of digits.
 */
package QualaRex;

public class TimeFromPartsFunction extends FormatterBase implements Function {

    public String getInfo() {
        return "<rsb:info title='TIMEFROMPARTS(hour, minute, seconds, fractions, precision)' desc='Returns the time value for the specified hour, minute, and second.'>"
                + "<ns prefix=SqlDate         name=http://ns.example/formatters/string />"

                + "<input name='hour' desc='The integer expression specifying the hour.' req='true'/>"
                + "<input name='minute' desc='The integer expression specifying the minute.' req='true'/>"
                + "<input name='seconds' desc='The integer expression specifying the seconds.' req='true'/>"
                + "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req='true'/>"
                + "<input name='precision ' desc='The integer expression specifying the precision of the fraction.' req='true'/>"
                + "<output desc='The datetime value for the specified time and with the specified precision.' xs:type='datetime'/>"

                + "</rsb:info>";
    }

    @Override
    public String format(String[] params) throws FunctionException {
        // The count is checked before any parsing, so a wrong count is reported even if values are
        // also bad.
        if (params.length != 5)
            throw ErrorFactory.create(StringUtil.getClassName(this), "You must set five parameters.", new Object[0]);

        int hour, minute, seconds, fraction, precision;

        try {
            hour = Integer.parseInt(params[0]);
        } catch (Exception e) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "Hour is not a valid value.", new Object[0]);
        }

        try {
            minute = Integer.parseInt(params[1]);
        } catch (Exception e) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "Minutes is not a valid value.", new Object[0]);
        }

        try {
            seconds = Integer.parseInt(params[2]);
        } catch (Exception e) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "Seconds is not a valid value.", new Object[0]);
        }

        try {
            fraction = Integer.parseInt(params[3]);
        } catch (Exception e) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "Fraction is not valid.", new Object[0]);
        }

        try {
            precision = Integer.parseInt(params[4]);
        } catch (Exception e) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "Precision parameter is not valid.", new Object[0]);
        }

        // The fraction has no range check; precision is limited to 0 through 7 digits.
        if (hour < 0 || hour > 23) {
            throw new FunctionException(StringUtil.getClassName(this), "Value of hour does not fall into the valid range.");
        } else if (minute < 0 || minute > 59) {
            throw new FunctionException(StringUtil.getClassName(this), "Value of minute does not fall into the valid range.");
        } else if (seconds < 0 || seconds > 59) {
            throw new FunctionException(StringUtil.getClassName(this), "Value of seconds does not fall into the valid range.");
        } else if (precision < 0 || precision > 7) {
            throw new FunctionException(StringUtil.getClassName(this), "Value of precision does not fall into the valid range.");
        }

        // Hour, minute and seconds are zero-padded to two digits, so 9, 5 and 3 give "09:05:03".
        String hrStr = String.format("%02d:%02d:%02d", hour, minute, seconds);
        String frStr = fraction + "";
        // A shorter fraction is right-padded with zeros, so 5 at precision 3 becomes "500". A
        // longer one keeps only its leading digits, so 12345 at precision 2 becomes "12". Equal
        // length is kept, and precision 0 drops the fraction.
        if (precision > frStr.length()) {
            int x = precision - frStr.length();
            while (x > 0) {
                frStr += "0";
                x--;
            }
        } else {
            if (precision > 0)
                frStr = frStr.substring(0, precision);
            else frStr = "";
        }

        // The dot is added only for a non-empty fraction, so inputs 13, 5, 9, 5, 3 return
        // "13:05:09.500", and precision 0 returns "13:05:09".
        if (frStr.length() > 0)
            hrStr += "." + frStr;
        return hrStr;
    }
}
