package QualaRex;

public class TanFunction extends FormatterBase implements Function {
    public String describe() {
        return "<rsb:info title='TAN ( float_expression )' " +
                "desc='Returns the tangent of the input expression.'>" +
                "<ns prefix=SqlMath        " +
                "name=http://www.rssbus.com/formatters/string " +
                "/>" +
                "<input name='float_expression' desc='The expression of type float.' " +
                "required='true' />" +
                "<output desc='The tangent of the input expression.' " +
                "xs:type='double'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] operands) throws FunctionException {
        // Only the first operand is used; an empty array is rejected.
        if (operands.length < 1) {
            throw ErrorFactory.create("TAN", "You must set one parameter.", new Object[0]);
        }

        // A one-element array serves as the out parameter that tryParseDouble fills.
        double[] value = new double[1];
        if (!MathUtil.tryParseDouble(operands[0], value)) {
            MathUtil.reportInvalidNumber("TAN", operands[0]);
        }

        // Math.tan takes radians, so an operand of "0" yields "0.0".
        return Double.toString(Math.tan(value[0]));
    }
}
