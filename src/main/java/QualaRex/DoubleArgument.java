/*
 * Turns argument text into a Double, either a literal or "@pN", which refers to the Nth parameter
 * value; on failure it throws ArgumentException carrying its position.
 */
package QualaRex;

class DoubleArgument extends ArgumentBase  {

  public DoubleArgument(int position, String text, int offset) {
	super(offset);
	this.position = position;
    this.expression = text;
  }

  @Override
  protected Object evaluate(String []paramValues) throws ArgumentException {
    try	{
      if (expression.startsWith("@p"))	{
        // "@p2" reads paramValues[1]. A non-numeric suffix yields -1, then -2, and an index past
        // the array end throws inside the try; both cases end in the ArgumentException.
        int intpos = StringUtil.parseInt(expression.substring(2), -1);
        intpos -= 1;
        if (paramValues != null && paramValues.length > 0 && intpos > -1) {
          return (new Double(StringUtil.parseDouble(paramValues[intpos], 0.0d)));
        }
      } else {
          return (new Double(StringUtil.parseDouble(expression, 0.0d)));
      }
    } catch (Exception e) {
    }
    throw new ArgumentException(position,
        "Unable to convert the value [" + expression + "] to double.");
  }

  @Override
  public int getPosition	() {
	return position;
  }

  int position;
  private String expression;


}
