package QualaRex;

/**
 * String formatter for RSS template: Given two strings, a template-declared
 * formatter will replace a string value with another one.
 */
public class ReplaceFormatter extends AbstractFunction implements Formatter {

  /**
   * Returns an XML description of this formatter.
   *
   * @return formatter description
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | replace(oldvalue, newvalue[, ishex])]' " +
                     "desc='Replaces all occurrences of the first parameter in the string represented by the attribute value with the value of the second parameter.'>" +
           "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
           "<input name='oldvalue' desc='The string to be replaced.' required='true' />" +
           "<input name='newvalue' desc='The string to replace all occurences of the first parameter.' required='true' />" +
           "<input name='ishex' desc=\"\"Set to 'true' if the first parameter is a hex representation of a character to replace.\"\" default='false' />" +
           "<output desc='The attribute value with all occurences of the first parameter replaced with the value of the second parameter.'/>" +
           "</rsb:info>";
  }

  /**
   * Returns a new string in which the occurrences of the first parameter are
   * replaced by the value of the second parameter. If the optional third
   * parameter is "true", the first parameter is read as the hex code of a
   * single character.
   *
   * @param value  attribute value to be processed
   * @param params  array of string parameters
   * @return attribute value with the occurrences of the first parameter replaced
   * @throws FunctionException
   */
  @Override
  public String format(String value, String[] params)
      throws FunctionException {

    // *** validate parameters ***
    if (params.length < 2) {
      throw new FunctionException(StringUtil.getClassName(this),
                                         "You must set at least one parameter.");
    }
    if (StringUtil.isNullOrEmpty(value)) {
      return value;
    }
    if (params.length > 2 &&
       ("true".equals(params [2].toLowerCase()))) {
      // Overwrites the caller's array in place; for example "41" with ishex "true" becomes "A". A
      // non-hex string throws NumberFormatException.
      params [0] = hexToString(params [0]);
    }
    // An empty search string replaces the whole value with the second parameter.
    if ("".equals(params [0])) {
      return params [1];
    }
    // *** replace the occurences if any ***
    return StringUtil.replaceAllOccurrences(value, params [0], params [1]);
  }

  /**
   * Converts a string representing a hex value to string.
   *
   * @param hex hex value to be converted
   * @return hex value converted to string
   */
  private String hexToString(String hex) {

    final int i = Integer.parseInt(hex, 16);
    return new Character((char) i).toString();
  }
}
