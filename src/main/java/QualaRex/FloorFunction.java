package QualaRex;

public class FloorFunction extends FormatterBase implements Function
{
  /**
   * Constructs a new instance of the function.
   */
  public FloorFunction()
  {
  }

  /**
   * Gets information about this function.
   *
   * @return A String that contains XML formatted information about this object.
   */
  public String getInfo()
  {
    return "<rsb:info title='FLOOR ( numeric_expression )' desc='Returns the largest integer less than or equal to the numeric expression.'>" +
        "<ns prefix=SqlMath        name=http://formatters.example/formatters/string />" +
        "<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
        "<output desc='The largest integer less than or equal to the specified number.' xs:type='int'/>" +
        "</rsb:info>";
  }

  /**
   * Formats the input values.
   *
   * @param values The input values to format.
   * @return The formatted result.
   * @throws FunctionException If there was an error formatting the input values.
   */
  @Override
  public String format(String[] values) throws FunctionException
  {
    // Exactly one argument is accepted. Any other count throws.
    if (values.length != 1)
    {
      throw ErrorFactory.newException("FLOOR", "You must set one parameter.", new Object[0]);
    }
    double[] number = new double[1];
    // If the text does not parse, MathUtil.reportInvalidNumber is called. number[0] stays 0.0
    // unless tryParseDouble writes it.
    if (!MathUtil.tryParseDouble(values[0], number))
    {
      MathUtil.reportInvalidNumber("FLOOR", values[0]);
    }
    // Math.floor rounds toward negative infinity: 2.7 gives 2.0 and -2.3 gives -3.0. The result is
    // then rendered by formatNumber.
    return ("" + MathUtil.formatNumber(Math.floor(number[0])));
  }
}
