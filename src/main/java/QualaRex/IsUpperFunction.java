/*
 * Formatter function that reports whether a string's letters are all uppercase. It returns
 * caller-supplied strings for either outcome, with "true" and "false" as defaults, and getInfo
 * describes the function and its two optional arguments.
 */
package QualaRex;

public class IsUpperFunction extends AbstractFunction implements Function {

  public String getInfo() {
    return "<rsb:info title='[rss:attr | isupper([ifupper][, ifnotupper])]'desc='Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least one character that is a letter, false (or ifnotupper) otherwise.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='ifupper' desc='The value returned if the attribute value is uppercase.' default= 'true' /><input name='ifnotupper' desc='The value returned if the attribute value is not uppercase.' default= 'false' /><output desc='The string true/false or ifupper/ifnotupper as described.'/></rsb:info>";
  }

  @Override
  public String evaluate(String str, String[] args) throws FunctionException {
    String ifUpperRet = "true";
    String ifNotUpperRet = "false";

    // The first argument replaces the uppercase result and the second replaces the other one; a
    // missing argument keeps its default, so isupper("Y") returns "Y" or "false".
    if(args != null && args.length > 0)
      ifUpperRet = args[0];
    if(args != null && args.length > 1)
      ifNotUpperRet = args[1];

    // Null or empty input counts as not uppercase.
    if(StringUtil.isNullOrEmpty(str))
      return ifNotUpperRet;
    // Only letters count: a letter that is not uppercase gives the not-upper result, digits and spaces
    // are skipped, so "ABC 1" returns ifupper and "123", which has no letter, ifnotupper.
    boolean hasLetter = false;
    for(int i = 0; i < str.length(); i++)
      if(Character.isLetter(str.charAt(i)) && !Character.isUpperCase(str.charAt(i)))
        return ifNotUpperRet;
      else
        hasLetter |= Character.isLetter(str.charAt(i));

    return hasLetter ? ifUpperRet : ifNotUpperRet;
  }

}
