/*
 * A formatter function that takes exactly one numeric argument in radians and returns the angle in
 * degrees as text. A documentation block describes its signature.
 */
package QualaRex;

public class DegreesFunction extends FormatterBase implements Function
{
    public String getDocumentation()
    {
        return "<rsb:info title='DEGREES ( numeric_expression )' desc='Returns the angle in degrees for the angle specified in radians.'>" +
               "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
               "<input name='numeric_expression' desc='The angle in radians, an expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
               "<output desc='The angle in degrees for the angle specified in radians.' xs:type='double'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws FunctionException
    {
        // Zero arguments, or two or more, all raise the DEGREES error.
        if (args.length != 1)
        {
            throw ErrorFactory.create("DEGREES", "You must set one parameter.", new Object[0]);
        }
        else
        {
            double[] valueList = new double[1];

            // tryParseDouble writes into the one-element array. On failure reportInvalidNumber is
            // called, and if that returns, the conversion goes on with whatever valueList holds.
            if (!MathUtil.tryParseDouble(args[0], valueList))
                MathUtil.reportInvalidNumber("DEGREES", args[0]);

            // For example, "3.141592653589793" gives "180.0", since concatenating with "" yields
            // Double's string form.
            return "" + Math.toDegrees(valueList[0]);
        }
    }
}
