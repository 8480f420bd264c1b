/*
 * A formatter function that returns the attribute value escaped by StringUtil.quoteJson and
 * ignores any parameters; describe returns the rsb:info XML that documents it.
 */
package QualaRex;

public class JsonEscapeFormatter extends AbstractFunction implements Function
{
  public JsonEscapeFormatter(){}

  public String describe()
  {
    return "<rsb:info " +
        "title='[rss:attr | jsonescape()]' " +
        "desc='Converts the attribute value to a jsonescape-escaped, single-line string.'>" +
      "<ns prefix=String         name=http://www.feedvendor.example/formatters/string />" +
      "<output desc='A JSON-escaped version of the attribute value.'/>" +
      "</rsb:info>";
  }
  
  @Override
  public String evaluate(String value, String[] params) throws FunctionException
  {
    return StringUtil.quoteJson(value);
  }
}
