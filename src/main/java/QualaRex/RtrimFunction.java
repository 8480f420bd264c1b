/*
 * A formatter function that checks for exactly one parameter and hands it to a shared
 * TrimFunction2 with an empty option array. getDescription returns its markup description.
 */
package QualaRex;

/** RTRIM(character_expression): returns the character expression without trailing blanks. */
public class RtrimFunction extends FormatterBase implements Function {
  /**
   * A single static instance is shared by every RtrimFunction.
   */
  private static final TrimFunction2 trimmer = new TrimFunction2();

  public String getDescription() {
    return "<rsb:info title='RTRIM(character_expression)' desc='Returns the character expression after it removes trailing blanks.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with no trailing blanks.'/></rsb:info>";
  }

/* String format method.*/
  @Override
  public String format (String[] parameters) throws FunctionException {
    // Zero parameters or two or more are rejected before trimming.
    if (parameters.length != 1) {
      throw ErrorFactory.create (StringUtil.getClassName (this), 
          "You must set one parameter.", new Object[] { });
    }
    return trimmer.format (parameters[0], new String[0]);
  }

}
