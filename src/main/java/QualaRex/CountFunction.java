/*
 * Counts non-overlapping occurrences and returns the count as decimal text, giving "0" when the
 * substring is null or empty.
 */
package QualaRex;

/**
 * Returns the number of occurrences of a substring specified by the first parameter
 *
 */
public class CountFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences of a substring specified by the first parameter, in the attribute value.'>"
                + "<ns prefix=String"
                + "         name=http://www.formatters.example/formatters/string />"
                + "<input name='substring' desc='The substring to search for in the attribute value.' required='true' />"
                + "<output desc='The number of occurrence of the substring.'/>"
                + "</rsb:info>";
    }

    @Override
    public String evaluate(String value, String[] parameters) throws FunctionException {
        // At least one parameter is required, and any extra ones are ignored.
        if (parameters.length < 1) {
            throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
        }
        String sub = parameters[0];
        int count = 0;
        int pos = 0;
        int ind;
        // A null or empty substring skips the loop. Otherwise a null value would throw
        // NullPointerException from indexOf.
        while (!StringUtil.isNullOrEmpty(sub)) {
            if ((ind = value.indexOf(sub, pos)) != -1) {
                // Resuming after the whole match keeps counts non-overlapping: "aaaa" searched for
                // "aa" matches at 0 and 2, giving 2, not 3.
                pos = ind + sub.length();
                count++;
            } else {
                break;
            }
        }
        return StringUtil.intToString(count);
    }
}
