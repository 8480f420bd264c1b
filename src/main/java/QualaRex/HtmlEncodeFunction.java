/*
 * A formatter that HTML-escapes an attribute value, with its help text returned by getSpec. The
 * optional first argument chooses whether spaces are escaped too.
 */
package QualaRex;

public class HtmlEncodeFunction extends FunctionBase implements Formatter {
   public String getSpec() {
      return
         "<rsb:info title = '[rss:attr | htmlencode()]' desc='Converts the attribute value to an HTML-encoded string.'>" +
            "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
            "<input name='escapespaces' desc='Whether or not to encode spaces in the value. The default value is false.'>" +
            "<output desc='The result of HTML encoding.'/>" +
         "</rsb:info>";
   }

   @Override
   public String evaluate(String value, String[] args) {
      // Null or empty input yields an empty string rather than null.
      if (StringUtil.isNullOrEmpty(value))
         return "";
      // Only "true", in any case, enables space escaping; any other text, such as "yes", counts as
      // false.
      if (args != null && args.length > 0)
         return StringUtil.escapeHtml(value, args[0].toLowerCase().equals("true"));
      return StringUtil.escapeHtml(value, false);
   }
}
