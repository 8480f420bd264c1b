/*
 * Builds an HTML mailto link. evaluate takes the address from the first argument and an optional
 * subject from the second, and uses the value as the link text, passing each through encodeHtml.
 * getInfo describes these inputs.
 */
package QualaRex;

// Formats an email address into a hyperlink.
public class MailtoFormatter
    extends FunctionBase
    implements Function {

    public String getInfo() {
        return (new StringBuilder())
            .append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("(email[, subject])]'")
            .append(" desc='Creates a mail-to link to the email address specified by the parameter.'>")
            .append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />")
            .append("<input name='email' desc='The email address of the recipient.' required='true' />")
            .append("<input name='subject' desc='An optional default subject to use for the the email.' />")
            .append("<output desc='The text represented by the attribute value displayed as a hyperlink.' />")
            .append("</rsb:info>")
            .toString();
    }
    
    @Override
    public String evaluate(String data, String[] args) throws FunctionException {
        // The address argument is required; arguments past the second are ignored.
        if (args.length < 1) {
            throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
        }
        if (args.length > 1) {
            // For example, data Me with args u and Q&A gives <a
            // href="mailto:u?subject=Q&amp;A">Me</a>.
            return "<a href=\"mailto:" + encodeHtml(args[0]) + "?subject=" + encodeHtml(args[1]) + "\">" + encodeHtml(data) + "</a>";
        } else {
            return "<a href=\"mailto:" + encodeHtml(args[0]) + "\">" + encodeHtml(data) + "</a>";
        }
    }

    private static String encodeHtml(String s) {
        // A null input is returned unchanged.
        if (s == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escapes the five XML-special characters so the text cannot close the href quote or
            // the element; every other character passes through as is.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
