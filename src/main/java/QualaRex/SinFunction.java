/*
 * SQL-style SIN formatter that parses its single argument as a double and returns Math.sin of it,
 * taking the angle in radians.
 */
package QualaRex;

public class SinFunction extends FormatterBase implements Function 
{

  public String getDocumentation() 
  {
    return "<rsb:info title='SIN ( float_expression )' desc='Returns the trigonometric sine of the angle in radians."  + "'>" +    
           "<ns prefix=SqlMath        name=http://www.acme.example/formatters/string />" +
           "<input name='float_expression' desc='The float expression specifying the angle in radians." + "' required='true' />" +
           "<output desc='The trigonometric sine.' xs:type='double'/>" +    
           "</rsb:info>"; 
  }

  @Override
  public String format(String[] args) throws FunctionException 
  {
    // Zero arguments or more than one are rejected before any parsing.
    if (args.length != 1)
      throw ErrorFactory.create("SIN", "You must set one parameter.");

    double[] values = new double[1];
    // tryParseDouble writes the parsed number into values[0].
    if (!MathUtil.tryParseDouble(args[0], values))
      MathUtil.reportInvalidNumber("SIN", args[0]);    
    
    // String concatenation renders the double in Java's default form, for example "0.0" for an
    // input of 0.
    return "" + Math.sin(values[0]);     
  }  
  
}
