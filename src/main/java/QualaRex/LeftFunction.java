package QualaRex;

/**
 * Returns the specified number of characters counting from the left of the specified string.
 * Example:<pre>LEFT ( character_expression , integer_expression )</pre>
 * The different arguments are:
 * <ul><li>character_expression - The character expression.</li>
 * <li>integer_expression  - The positive integer that specifies how many characters will be returned counting from the left of character_expression.</li></ul>
 * Return Type:<pre>String</pre>
 * @hide
 */
public class LeftFunction extends FormatterBase implements Function {

    public String getInfo() {
        return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'>"
                + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
                + "<input name='character_expression' desc='The character expression.' required='true' />"
                + "<input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' />"
                + "<output desc='The substring.'/>"
                + "</rsb:info>";
    }

    /**
     * Executes the function.
     * @param vals The field to get the left characters from, followed by the number of characters to get.
     * @return Output string.
     * @throws FunctionException
     */
    @Override
    public String format(String[] vals) throws FunctionException {
        if (vals.length != 2) {
            throw ErrorFactory.create("left", "Two parameters are required.", new Object[0]);
        }
        // A null string yields null and the count is not checked; this runs after the
        // parameter-count check.
        if (vals[0] == null) {
            return null;
        }
        String text = vals[0];
        int num = -1;
        try {
            // A count that cannot be parsed stays -1 and is reported as not positive.
            num = Integer.parseInt(vals[1]);
        } catch (Exception ignore) {
        }
        if (num < 0) {
            throw ErrorFactory.create("left", "The count value requires a positive number.", new Object[0]);
        }
        // A count larger than the string returns the whole string; for example LEFT('abc', 5)
        // gives "abc". A count of 0 gives an empty string.
        return text.substring(0, Math.min(text.length(), num));
    }
}
