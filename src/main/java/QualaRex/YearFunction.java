/*
 * A date function that parses the current attribute value and returns its year as text. The first
 * parameter, if present, gives the input format. A documentation block describes its signature.
 */
package QualaRex;

public class YearFunction extends FunctionBase implements Function
{
    public String getDocumentation()
    {
        return   "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) +  "()]' desc='Returns the year component of the date represented by the attribute value.'>" +
                 "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
                 "<input name='inputformat' desc='The input format specifier. Default is autodetected.'>"    +
                 "<output desc='The year.'/>"   +
                 "</rsb:info>";
    }

    @Override
    public String evaluate(String currValue, String[] parameters) throws FunctionException
    {
        try
        {
            String inputFormat = null;

            // Null or empty parameters leave inputFormat null, so the format is left to
            // parseDateValue's default handling.
            if (parameters != null && parameters.length > 0)
                inputFormat = parameters[0];

            // The current time from DateFormatter.now() is passed to the parse along with the
            // value and the format.
            DateFormatter dstr = StringUtil.parseDateValue(currValue, DateFormatter.now(), inputFormat);
            return StringUtil.intToString(dstr.getYear());
        }
        catch (Exception ex)
        {
            // Any failure, in parsing or elsewhere, is rethrown as a FunctionException carrying
            // this class's name.
            throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(ex));
        }
    }
}
