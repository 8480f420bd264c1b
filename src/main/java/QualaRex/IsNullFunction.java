package QualaRex;

public class IsNullFunction extends FormatterBase implements Function
{
  public String getDocumentation()
  {
    return "<rsb:info title='ISNULL ( check_expression , replacement_value )' desc='Replaces null with the specified replacement value.'>"
      + "<ns prefix=SqlString         "
      + "name=http://www.formatters.example/formatters/string />"
      + "<input name='check_expression' desc='The expression to be checked for null.' required='true' />"
      + "<input name='replacement_value' desc='The expression to be returned if check_expression is null.' required='true' />"
      + "<output desc='Returns the value of check_expression if it is not null; otherwise, replacement_value is returned.'/>"
      + "</rsb:info>";
  }

  @Override
  public String format(String[] parameterValues) throws FunctionException
  {
    if (parameterValues.length != 2) throw ErrorFactory.create("isnull", "Two parameters are required.");
    // An empty string counts as null here, so {"", "x"} gives "x" and {"a", null} gives "a".
    return (parameterValues[0] != null && parameterValues[0].length() > 0) ? parameterValues[0] : parameterValues[1];
  }
}
