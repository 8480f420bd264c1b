/*
 * Formatter that returns a string of random digits and letters, eight characters long unless a
 * count is given.
 */
package QualaRex;

import java.util.Random;

/**
 * Generates random text of a given length.
 */

public class RandomTextFunction extends AttributeFormatter implements Function
{
  private static final Random r = new Random();

  public String getInfo()
  {
    return "<rsb:info title='[ rss:attr | randomtext([count])]' desc='Returns random text " + 
      "for the specified amount of characters. If empty, the default is 8.'>" +
      "<ns prefix=Miscellaneous " +
           "   name=http://www.rssbus.com/formatters/misc /><input name='count' desc='The number of characters to return. The default is 8.' default='8'/>" + 
       "<output desc='The random text.'/></rsb:info>";
  }
  
  @Override
  public String formatSingle(String val, String[] args) throws FunctionException
  {
    int count = 8;
    
    // The count is read only when exactly one argument is passed; a parse failure is ignored and
    // the count stays 8.
    if (args.length==1)
    {
      try
      {
        count = StringUtil.parseInt(args[0], 8);
      }
      catch (Exception e)
      {
      }
    }
    
    String s = "";
    
    for(int i=0;i<count;i++)
    {
      // Even positions get a digit, odd multiples of 3 an uppercase letter and other odd positions
      // a lowercase letter, so count 6 gives digit, lower, digit, upper, digit, lower.
      if (i % 2 == 0)
        s += (char)(48 + r.nextInt(10));
      else if (i % 3 == 0)
        s += (char)(65 + r.nextInt(26));
      else
        s += (char)(97 + r.nextInt(26));
    }

    return s;
  }
}
