/*
 * Formatter that returns, as text, the difference between a date given as the attribute and a
 * second date, in a chosen unit. describe returns the XML help text for the parameters; evaluate
 * reads interval, comparison value and input format from params, maps the interval name to a unit
 * index and asks the parsed attribute date for the difference. Any failure is rethrown as a
 * FunctionException carrying the class name and the error message.
 */
package QualaRex;

public class DateDiffFunction
    extends AbstractFunction
    implements Formatter {

    public String describe() {
        return
            "<rsb:info " +
                    "title='[rss:attr | " + StringUtil.getClassName(this) + "([interval][, value][, inputformat])]' " +
                    "desc='Returns the difference (in units specified by the first parameter) between now and the date specified by the second parameter.'>" +
                // 添加命名空间ns
                "<ns " +
                        "prefix='Date'           " +
                        "name=http://www.vendor.example/formatters/date " +
                        "/>" +
                "<input " +
                        "name='interval' " +
                        "desc='The interval you want the result in. Specify day, hour, minute, second, or millisecond.' " +
                        "default='Minute' " +
                        "values='Day,Hour,Minute,Second,Millisecond'" +
                        "/>" +
                "<input " +
                        "name='value' " +
                        "desc='String representation of the date to compare with attribute value. Default is now.'" +
                        "/>" +

                "<input " +
                        "name='inputformat' " +
                        "desc='The input format specifier. Default is autodetected.'" +
                        ">" +

                "<output " +
                        "desc='The difference between the two dates.'" +
                        "/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String attr, String[] params) throws FunctionException {
        try {
            String interval = "Minute";
            String inputFormat = null;
            // 这里对比的value，默认是当前时间
            DateFormatter value = DateFormatter.now();

            // With null params every default applies: minutes, compared against now, with a null
            // input format.
            if (params != null) {
                // 按参数列表取参数
                if (params.length > 0) {
                    // 第一个参数是interval
                    interval = StringUtil.defaultIfEmpty(params[0], "Minute");
                }
                // The third parameter is read before the second so the value is parsed with the
                // given format; with two parameters the format passed is null.
                if (params.length > 2) {
                    // 第三个参数：是inputFormat
                    inputFormat = params[2];
                }
                if (params.length > 1) {
                    // 第二个参数是value值
                    value = DateFormatter.parseWithPattern(params[1], inputFormat);
                }

            }

            // 通过一系列判断，将interval的值转化对应时间单位的整型数值
            String intervalLower = interval.toLowerCase();
            // Unit index: day 0, hour 1, minute 2, second 3, millisecond 4, matched
            // case-insensitively; a name such as "Hours" leaves -1, which is still passed to diff.
            int ii = -1;

            if (intervalLower.equals("day")) ii = 0;
            else if (intervalLower.equals("hour")) ii = 1;
            else if (intervalLower.equals("minute")) ii = 2;
            else if (intervalLower.equals("second")) ii = 3;
            else if (intervalLower.equals("millisecond")) ii = 4;

            // The attribute is parsed with the same inputFormat as the comparison value.
            DateFormatter attrDate = StringUtil.parseDateValue(attr, DateFormatter.now(), inputFormat);

            // diff is called on the attribute date with the comparison date and the unit index,
            // and its long result is turned into a string.
            return StringUtil.longToString(attrDate.diff(value, ii));
        } catch (Exception ex) {
            throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(ex));
        }
    }
}
