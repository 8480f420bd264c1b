/*
 * Formatter form of YEAR. It requires exactly one argument and hands that date string to a shared
 * YearFunction as its input, with an empty argument array.
 */
package QualaRex;

public class YearFunction2 extends FormatterBase implements Function {

  /**
   * Created once when the class loads and shared by every instance.
   */
  private static final YearFunction impl = new YearFunction();

  public String getInfo() {
    return "<rsb:info title='YEAR(date)' desc='Returns the integer that specifies the year of the specified date.'>" +
            "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
            "<input name='date' desc='The datetime string.' req=true/>" +
            "<output desc='The integer that specifies the year of the specified date.' xs:type='int'/>" +
            "</rsb:info>";
  }

  @Override
  public String format(String[] argv) throws FunctionException {
    // Any count other than one, zero included, raises the error before delegation.
    if (argv.length != 1) throw ErrorFactory.create("YEAR","You must set one parameter.",new Object[0]);
    return impl.evaluate(argv[0],new String[0]);
  }
}
