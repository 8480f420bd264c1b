/*
 * A formatter that computes the logarithm of its first argument and returns the result as a
 * string. The logarithm is natural by default, or in the base given as the optional second
 * argument.
 */
package QualaRex;

public class LogFunction extends FormatterBase implements Formatter {
   public String getSpec() {
      return
         "<rsb:info title='LOG ( float_expression [, base ] )' desc='Returns the natural logarithm of the specified float expression.'>" +
            "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
            "<input name='float_expression' desc='The float expression.' required='true' />" +
            "<input name='base' desc='The optional integer argument that sets the base for the logarithm.'/>" +
            "<output desc='The natural logarithm.' xs:type='double'/>" +
         "</rsb:info>";
   }

   @Override
   public String format(String[] args) throws FunctionException {
      if (args.length < 1) {
         throw ErrorFactory.create("LOG", "At least one parameter is required.", new Object[0]);
      }
      // A one-element array carries the parsed number out of tryParseDouble; the same array is
      // reused for the base.
      double[] _tmp = new double[1];
      if (!MathUtil.tryParseDouble(args[0], _tmp))
         MathUtil.reportInvalidNumber("LOG", args[0]);
      double value = _tmp[0];
      // The default base is e, so the quotient below reduces to Math.log(value).
      double logBase = 2.718281828459045;
      if (args.length > 1) {
         if (!MathUtil.tryParseDouble(args[1], _tmp))
            MathUtil.reportInvalidNumber("LOG", args[1]);
         logBase = _tmp[0];
      }
      // This is the change of base, ln x / ln b. For example, "8" and "2" give 2.0794 / 0.6931,
      // about 3. A base of 1 divides by zero, giving Infinity, or NaN when the value is also 1.
      return "" + (Math.log(value) / Math.log(logBase));
   }
}
