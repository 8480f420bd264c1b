package QualaRex;

/**
 * <p>
 * Returns the angle in radians of the angle in degrees.
 */
public class RadiansFunction extends FormatterBase implements Function
{

    public String getDescriptor()
    {
        return "<rsb:info title='RADIANS ( float_expression )' desc='Returns the angle in radians of the angle in degrees.'>" +
            "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
            "<input name='float_expression' desc='The degrees of the angle as a float expression.' required='true' />" +
        "<output desc='The angle in radians.' xs:type='double'/></rsb:info>";
    }

    /**
     * Converts the degrees given in the first parameter to radians.
     */
    @Override
    public String format(String[] parameters) throws FunctionException
    {
        // check parameters
        if (parameters.length < 1)
            throw ErrorFactory.create("RADIANS", "You must set one parameter.", new Object[0]);

        // parameters contain the angle
        double[] val = new double[] {0.0};
        // MathUtil.reportInvalidNumber is expected to throw; if it returns, val[0] stays 0.0 and
        // the result is "0.0".
        if (!MathUtil.tryParseDouble(parameters[0], val))
            MathUtil.reportInvalidNumber("RADIANS", parameters[0]);

        // Prefixing "" turns the double into its decimal string form, for example 180 gives
        // "3.141592653589793".
        return "" + Math.toRadians(val[0]);
    }
}
