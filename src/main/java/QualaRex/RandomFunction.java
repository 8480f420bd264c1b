/*
 * Formatter that returns a random integer as a string, drawn from one Random shared by every
 * instance.
 */
package QualaRex;

import java.util.Random;

public class RandomFunction extends AttributeFormatter implements Function 
{
   private static final Random RANDOM = new Random();
  
  public RandomFunction() 
  {
 
  }
  
  public String getInfo() 
  {
    StringBuilder s = new StringBuilder();
    s.append("<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "([value])]' desc='");
    s.append("Returns a random integer between 0 and the parameter value.");
    s.append("'>");
    s.append("<ns prefix=Math             name=http://www.acme.example/formatters/math />");
    s.append("<input name='value' desc='The value that limits the highest possible random integer.' default='100' />");
    s.append("<output desc='A random integer between 0 and the specified value.'/>");
    s.append("</rsb:info>");
    return s.toString();
  }
  
  @Override
  public String formatSingle(String attribute, String[] parameters) throws FunctionException 
  {
    // With no parameters, or a first parameter that StringUtil.parseInt cannot read, the bound
    // falls back to 100.
    int value = 100;
    if (parameters != null && parameters.length > 0) 
      value = StringUtil.parseInt(parameters[0], 100);
    // nextInt excludes its bound, so 100 gives 0 to 99; a zero or negative bound makes it throw
    // IllegalArgumentException.
    return StringUtil.intToString(RANDOM.nextInt(value));
  }

}
