/*
 * Parses the attribute value as a date, with an optional input format, and returns the English
 * weekday name. Any failure inside the try block is rewrapped as a FunctionException that carries
 * the original message.
 */
package QualaRex;

public class DayOfWeekFunction extends FunctionBase implements Function {

    public String getInfo() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this))
                .append("([inputformat])]' desc='Returns the day of week for the date represented by attribute value.'>")
                .append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />")
                .append("<input name='inputformat' desc='The input format specifier. Default is autodetected.'>")
                .append("<output desc='The day of the week.' />").append("</rsb:info>").toString();
    }

    @Override
    public String evaluate(String value, String[] parameters) throws FunctionException {
        try {
            String format = null;
            // Null or empty parameters leave the format null for the date parser.
            if (parameters != null && parameters.length > 0) {
                format = parameters[0];
            }
            // Subtracting one maps the parser's day number onto the switch, so 1 becomes Monday's
            // 0 and 7 becomes Sunday's 6.
            int day = StringUtil.parseDateValue(value, DateFormatter.now(), format).getDayOfWeek() - 1;
            // A day number of 0 gives -1, which is folded to 6, so it also yields Sunday.
            if (day < 0) {
                day = 6;
            }
            switch (day) {
                case 0: return "Monday";
                case 1: return "Tuesday";
                case 2: return "Wednesday";
                case 3: return "Thursday";
                case 4: return "Friday";
                case 5: return "Saturday";
                case 6: return "Sunday";
                // Only day numbers above 7 reach this branch.
                default: throw new FunctionException(StringUtil.getClassName(this), "Unknown day of week.");
            }
        } catch (Exception ex) {
            // Only the message text of the caught exception is kept, not the exception itself.
            throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(ex));
        }
    }
}
