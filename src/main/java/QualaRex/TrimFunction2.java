/*
 * Formatter whose format call ignores its arguments and passes the value to
 * StringUtil.trimTrailingWhitespace. getInfoXml returns a description block titled with this
 * class's name.
 */
package QualaRex;

// Removes trailing whitespace.
public class TrimFunction2 extends AbstractFunction implements Formatter
{
  public String getInfoXml()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]' desc='Trims trailing white space from an attribute.'>" +
        "<ns prefix=String         name=http://www.formats.example/formatters/string />" +
        "<output desc='The trimmed string.'/>" +
        "</rsb:info>";
  }

  @Override
  public String format(String originalValue, String[] args) throws FunctionException
  {
    return StringUtil.trimTrailingWhitespace(originalValue);
  }
}
