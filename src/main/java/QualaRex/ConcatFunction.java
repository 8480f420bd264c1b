package QualaRex;

/**
 * Concatenate a variable number of string fields into a single string with no
 * separators between the characters.  For example, <ul>
 * <li>
 * CONCAT('abc', 'def') --> 'abcdef'
 * </li>
 * <li>
 * CONCAT('abc', 'def', 'ghi') --> 'abcdefghi'
 * </li>
 * </ul>
 *
 */
public class ConcatFunction extends FormatterBase
   implements Function
{
   public ConcatFunction()
   {
   }

   /**
    * Describes the function in rsb:info markup: two required string inputs, any number of further
    * ones, and one string output.
    */
   public String getDocumentation()
   {
      return("<rsb:info "
         + "title='CONCAT(string_value1, string_value2 "
         + "[, string_valueN])' "
         + "desc='Returns the string that is the concatenation of two or "
         + "more string values.'>"
         + "<ns prefix=SqlString         "
         + "name=http://www.vendor.example/formatters/string />"
         + "<input name='string_value1' desc='The first string to be "
         + "concatenated.' req=true/>"
         + "<input name='string_value2' desc='The second string to be "
         + "concatenated.' req=true/>"
         + "<input name='*' desc='The arbitrary number of strings to be "
         + "concatenated.' />"
         + "<output desc='The concatenated string.' />"
         + "</rsb:info>");
   }

   @Override
   public String format(String [] values) throws FunctionException
   {
      // Joins with an empty separator, so 'ab' and 'c' give 'abc'.
      return(StringUtil.join("", values));
   }
}
