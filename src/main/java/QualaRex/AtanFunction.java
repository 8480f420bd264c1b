/*
 * Implements the ATAN formatter function: it takes exactly one argument, parses it as a double and
 * returns its arc tangent in radians as text.
 */
package QualaRex;

public class AtanFunction extends FormatterBase implements Function {


    public AtanFunction() {
    }


    public String getDescription() {
        // The metadata is an rsb:info block that names one required input and a double output, the
        // same contract that format enforces.
        return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'>" +
                "<ns prefix=SqlMath        name=http://www.feedhub.example/formatters/string />" +
                "<input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' />" +
                "<output desc='The angle in radians.' xs:type='double'/>" +
                "</rsb:info>";
    }


    @Override
    public String format(String[] args) throws FunctionException {
        if (args.length != 1)
            throw ErrorFactory.create("ATAN", "You must set one parameter.");

        // A one-element array serves as the output slot for tryParseDouble.
        double[] param = new double[1];
        if (!MathUtil.tryParseDouble(args[0], param)) 
        	MathUtil.reportInvalidNumber("ATAN", args[0]);
       
        // Concatenating with an empty string gives Java's default double text, so an argument of 1
        // yields 0.7853981633974483.
        return "" + Math.atan(param[0]);
    }


}
