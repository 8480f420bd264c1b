package QualaRex;

public class UpperFunction extends FormatterBase implements Function
{
  /**
   * Default constructor.
   */
  public UpperFunction()
  {
  }

  /**
   * Gets information about this function.
   *
   * @return A String that contains XML formatted information about this object.
   */
  public String getInfo()
  {
    return "<rsb:info title='UPPER ( character_expression )' desc='Returns the character expression with lowercase character data converted to uppercase.'>" +
        "<ns prefix=SqlString         name=http://formatters.example/formatters/string />" +
        "<input name='character_expression' desc='The character expression.' required='true' />" +
        "<output desc='The string in uppercase.'/>" +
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
      throw ErrorFactory.newException("upper", "You must set one parameter.", new Object[0]);
    }
    // A null argument passes through as null.
    if (values[0] == null)
    {
      return null;
    }
    // toUpperCase() uses the JVM's default locale, so the result depends on it.
    return values[0].toUpperCase();
  }
}
