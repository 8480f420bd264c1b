/*
 * SQL-style RIGHT function that returns the last n characters of a string, along with help markup
 * describing its two inputs.
 */
package QualaRex;

public class RightFunction extends FormatterBase implements Function {
   public String getHelp() {
      StringBuilder help = new StringBuilder();
      help.append("<rsb:info title='RIGHT ( character_expression , integer_expression )' desc='Returns the right part of the string with the specified number of characters.'>");
      help.append("<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />");
      help.append("<input name='character_expression' desc='The character expression.' required='true' />");
      help.append("<input name='integer_expression' desc='The positive integer that specifies how many characters of the character expression will be returned.' required='true' />");
      help.append("<output desc='The substring.'/>");
      help.append("</rsb:info>");
      return help.toString();
   }

   @Override
   public String format(String[] params) throws FunctionException {
      // Exactly two parameters are required; a null string gives null without the count being
      // checked.
      if(params.length != 2) {
         throw ErrorFactory.create("right", "You must set two parameters.", new Object[0]);
      } else if(params[0] == null) {
         return null;
      } else {
         String value = params[0];
         int count = -1;

         try {
            // A count that does not parse leaves -1, so it is rejected by the check below.
            count = Integer.parseInt(params[1]);
         } catch (Exception e) {
            ;
         }

         // Zero is allowed and gives an empty string; only negative or non-numeric counts throw.
         if(count < 0) {
            throw ErrorFactory.create("right", "You must provide a positive number for the characters to count.", new Object[0]);
         } else {
            // The start index is clamped at 0. For example, "abcdef" with 2 gives substring(4, 6)
            // = "ef", and with 10 the whole string is returned.
            return value.substring(Math.max(0, value.length() - count), value.length());
         }
      }
   }
}
