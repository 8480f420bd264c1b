/*
 * Returns the absolute value of its single argument as text. The argument is parsed by MathUtil
 * into a one-element array that serves as an out parameter, and the result is formatted with
 * Java's default double-to-string conversion, so "-3" gives "3.0".
 */
package QualaRex;

public class AbsFunction extends FormatterBase implements Function {

    public String getInfo() {
        // Metadata markup that describes the function's signature, input and output.
        return "<rsb:info title='ABS ( numeric_expression )' desc='Returns the absolute (positive) value of the specified numeric expression.'>"
                + "<ns prefix=SqlMath"
                + "        name=http://www.formatters.example/formatters/string />"
                + "<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />"
                + "<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>"
                + "</rsb:info>";
    }

    @Override
    public String format(String[] parameters) throws FunctionException {

        // Exactly one argument is accepted, and zero or two arguments raise an error built by
        // ErrorFactory.
        if (parameters.length != 1) {
            throw ErrorFactory.create("ABS", "You must set one parameter.", new Object[0]);
        }

        // A one-element array lets tryParseDouble hand back the parsed number alongside its
        // boolean result.
        double[] parsedValue = new double[1];

        // value check
        if (!MathUtil.tryParseDouble(parameters[0], parsedValue)) {
            // An unparseable argument is reported with the function name and the raw text.
            MathUtil.reportInvalidNumber("ABS", parameters[0]);
        }

        // calculate result
        return "" + Math.abs(parsedValue[0]);
    }
}
