/*
 * Template function that turns its input text into an HTML named anchor, with the first argument
 * as the anchor name; getInfo supplies the signature description.
 */
package QualaRex;

public class AnchorFunction extends FunctionBase implements Function {
  public String getInfo() {
      return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "(url)]' desc='Creates a named anchor.'>" +
              "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
              "<input name='url' desc='The location of the resort.' required='true' /> " +
              "<output desc='The named anchor.' />" +
              "</rsb:info>";
  }

  @Override
  public String evaluate(String arg, String[] argv) throws FunctionException {
    if (argv.length < 1) throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");

    // Both values are XML-escaped, so argv[0] "top" with text "Back" gives <a name="top">Back</a>.
    return "<a name=\"" + FileUtil2.escapeXml(argv[0]) + "\">" + FileUtil2.escapeXml(arg) + "</a>";
  }
}
