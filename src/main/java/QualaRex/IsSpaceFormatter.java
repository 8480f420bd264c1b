/*
 * Reports whether an attribute value consists only of whitespace, returning either true/false or
 * two caller-supplied strings.
 */
package QualaRex;

public class IsSpaceFormatter extends AbstractFunction implements Function {

  public IsSpaceFormatter () {

  }

  /**
   * Returns the usage description as an rsb:info XML string, naming the two optional inputs and
   * their defaults.
   */
  public String getInfo() {
    return
        "<rsb:info title='[rss:attr | isspace([ifspace][, ifnotspace])]' " +
    "desc='Return true (or ifspace) if there are only whitespace " +
    "characters in the attribute value and there is at least one character, "+
    "false (or ifnotspace) otherwise.'>" +
    "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
    "<input name='ifspace' desc='The value returned if attribute value is space.'" +
    " default= 'true' />" +
    "<input name='ifnotspace' desc='The value returned if attribute value is not space.' " +
    "default= 'false' />" +
    "<output desc='The string true/false or ifspace/ifnotspace as described.'/>" +
    "</rsb:info>";
  }


  /**
   * The first parameter replaces "true" and the second replaces "false". Null or empty input gives
   * the not-space result; otherwise the loop stops at the first non-whitespace character, so " \t"
   * gives "true" and " a" gives "false".
   */
  @Override
  public String format (String input, String []parameters) throws FunctionException {
	String ifspace = "true";
	String ifnot = "false";
	if (parameters != null) {
	  if (parameters.length > 0)
		ifspace = parameters[0];
	  if (parameters.length > 1)
		ifnot = parameters[1];
	}
    String output;
    if (StringUtil.isNullOrEmpty(input)) {
      output = ifnot;
    }
    else {
      int i = 0;
      for ( ; i < input.length(); i++) {
        if (!Character.isWhitespace(input.charAt(i))) break;
      }
      if (i >= input.length()) {
        output = ifspace;
      }
      else {
        output = ifnot;
      }
    }
    return output;
  }

}
