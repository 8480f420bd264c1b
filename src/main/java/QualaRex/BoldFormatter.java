/*
 * Renders a value in bold for the formatter framework: getInfo returns its XML description, and
 * evaluate escapes the value and wraps it in b tags.
 */
package QualaRex;

// Formats a string in bold text.
public class BoldFormatter
    extends FunctionBase
    implements Function {

    public String getInfo() {
        return (new StringBuilder())
            .append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("()]'")
            .append(" desc='Renders the text represented by the attribute value in bold typeface.'>")
            .append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />")
            .append("<output desc='The text rendered in bold typeface.' />")
            .append("</rsb:info>")
            .toString();
    }


    @Override
    public String evaluate(String data, String[] args) throws FunctionException {

        // The value goes through escapeXml before it is wrapped, so its own markup is not emitted
        // as tags; args are ignored.
        return "<b>" + FileUtil2.escapeXml(data) + "</b>";
    }

}
