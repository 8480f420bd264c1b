/*
 * Formats the square root of a numeric value; getInfo describes it and evaluate computes it.
 */
package QualaRex;

// Computes the square root of the number represented by a value.
public class SquareRootFormatter
    extends FunctionBase
    implements Function {

    public String getInfo() {
        return (new StringBuilder())
            .append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("()]'")
            .append(" desc='Returns the square root of the numeric attribute value.'>")
            .append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />")
            .append("<output desc='The square root of the attribute value.'/>")
            .append("</rsb:info>")
            .toString();
    }


    @Override
    public String evaluate(String data, String[] args) throws FunctionException {
        // 0.0 is passed as parseDouble's default, and a negative number gives NaN from Math.sqrt;
        // for example 2.25 gives 1.5. args are ignored.
        return StringUtil.doubleToString(Math.sqrt(StringUtil.parseDouble(data, 0.0)));
    }

}
