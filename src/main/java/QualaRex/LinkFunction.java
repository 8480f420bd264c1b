/*
 * Formatter that renders the attribute value as an HTML anchor whose href is the first parameter,
 * escaping both through FileUtil2.escapeXml.
 */
package QualaRex;

public class LinkFunction extends AbstractFunction
  implements Formatter
{
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "(url)]' desc='Creates a link to the resource specified by the parameter.'>" + "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" + "<input name='url' desc='The location of the resource.' required='true' /> " + "<output desc='The text represented by the attribute value displayed as a hyperlink.' />" + "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] params)
    throws FunctionException
  {
    // With an empty parameter array there is no URL to use, so the call fails here.
    if (params.length < 1) {
      throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
    }

    String url = params[0];
    return "<a href=\"" + FileUtil2.escapeXml(url) + "\">" + FileUtil2.escapeXml(value) + "</a>";
  }
}
