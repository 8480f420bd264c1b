/*
 * Formatter function that returns the remainder of the numeric attribute value divided by its
 * first parameter; `describe` returns the XML help text that documents the call.
 */
package QualaRex;

public class ModulusFunction extends FunctionBase implements Function {
  public ModulusFunction() {
  }
  public String describe() {
    StringBuilder ret = new StringBuilder();
    ret.append("<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "(value)]' desc='Divides the modulus of the numeric attribute value by the specified parameter value.'>");
    ret.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
    ret.append("<input name='value' desc='The number to divide the attribute value by.' required='true' />");
    ret.append("<output desc='The modulus of the attribute value divided by the specified parameter.'/>");
    ret.append("</rsb:info>");
    return ret.toString();
  }

  @Override
  public String evaluate(String attrVal, String[] params) throws FunctionException {
    if (params.length < 1) {
      throw new FunctionException(StringUtil.getClassName(this),"You must set one parameter.");
    }
    // An unparsable attribute counts as 0.0 and an unparsable divisor as 1.0, and extra parameters
    // are ignored. Java's double `%` keeps the sign of the dividend, so -7 % 3 gives -1, and a
    // divisor of 0 gives NaN.
    return StringUtil.doubleToString(StringUtil.parseDouble(attrVal, 0.0) % StringUtil.parseDouble(params[0],1.0));
  }
}
