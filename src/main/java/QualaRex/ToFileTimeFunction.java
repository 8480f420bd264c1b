package QualaRex;

/**
 * Converts a date time to a file-time value.
 * 
 */
public class ToFileTimeFunction extends AbstractFunction
    implements
    Function {

  public String getInfo() {
    return "<rsb:info title='[rss:attr | tofiletime([inputformat])]' desc='Converts a valid datetime to " +
        "a valid file-time value.'>" +

        "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
        

        "<input name='inputformat' " +
        "desc='The input format specifier. Default is autodetected.'>" +
        "<output desc='The datetime string converted to a valid file-time string.'/>" +
        "</rsb:info>";
  }

  /**
   * Converts the given value to a file-time string.
   * 
   * @param pattern the value to be parsed for date-time
   * @param args zero or one argument specifying the input format of the date.
   * @return the file-time string.
   */
  @Override
  public String evaluate(String pattern, String[] args)
      throws FunctionException {
    try {
      String inputFormat = null;
      // Without an argument, inputFormat stays null and the parser detects the format.
      if(args != null && args.length > 0) {
        inputFormat = args[0];
      }
      
      // DateFormatter.now() is passed as the reference value for parsing.
      DateFormatter aValue = StringUtil.parseDateValue(pattern, DateFormatter.now(), inputFormat);
      return aValue.format("file");
    } catch (Exception ex) {
      throw new FunctionException(StringUtil.
              getClassName(this),
              StringUtil.getErrorMessage(ex));
    }
  }
}
