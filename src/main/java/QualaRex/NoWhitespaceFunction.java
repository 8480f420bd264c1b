package QualaRex;

/**
 * Removes the white space from the string represented by the attribute value.
 */
public class NoWhitespaceFunction extends FunctionBase implements Function {

  /**
   * \s matches space, tab, newline, carriage return, form feed and vertical tab, but not a
   * non-breaking space.
   */
  static final String WHITESPACE_PATTERN = "\\s+";
  /**
   * Returns metadata for the formatter.
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | nowhitespace() ]' desc='Removes the white space from the string represented by the atttribute value.'>" +
            "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
            "<output desc='The string without the space.'/>" +
            "</rsb:info>";
  }

  /**
   * Applies the transformation to the input string.
   * 应用转换对输入的字符串
   */
  @Override
  public String evaluate(String input, String[] params) throws FunctionException {

    // input must not be null and params is ignored. For example, "a b\tc" becomes "abc".
    return input.replaceAll(WHITESPACE_PATTERN, ""); //Remove Whitespace/删除空白
  }

}
