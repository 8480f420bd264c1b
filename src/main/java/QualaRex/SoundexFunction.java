package QualaRex;

/**
 * <p>Description: Returns a four-character Soundex code, based upon how the string sounds when spoken.</p>
 */

public class SoundexFunction extends FormatterBase implements Function
{

    public SoundexFunction()
    {
    }

    /**
     * Returns the descriptor of this formatter.
     *
     * @return    The Descriptor value
     */
    public String getDescriptor()
    {
        return
        "<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code, based on how the string sounds when spoken.'>"
        + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
        + "<input name='character_expression' desc='The alphanumeric expression of character data.' req=true />"
        +"<output desc='The four-character Soundex code.'/></rsb:info>";
    }

    /**
     * Computes the Soundex code of the given string.
     *
     * @param args  The arguments to the function.
     * @return  String The Soundex code.
     * @throws FunctionException  Error during function.
     */
    @Override
    public String format(String[] args)
        throws FunctionException
    {
        if (args.length != 1)
            throw ErrorFactory.newException(StringUtil.getClassName(this), "You must set one parameter.", new Object[0]);

        // Empty or null input gives 0000.
        if (args[0] == null || args[0].length() == 0)
        {
            return "0000";
        }
        // The input is upper-cased in place, so the caller's array is changed.
        args[0] = args[0].toUpperCase();
        // The first letter is kept as it is. Vowels and letters without a digit are skipped, and
        // adjacent duplicate codes are merged, so BOBBY gives B100.
        String s = "" + args[0].charAt(0);
        char prev = 0;
        for (int i = 0; i < args[0].length() && s.length() < 4; i++)
        {
            int len = s.length();
            switch (args[0].charAt(i)) {
                case 'B':
                case 'F':
                case 'P':
                case 'V':
                    s += '1';
                    break;
                case 'C':
                case 'G':
                case 'J':
                case 'K':
                case 'Q':
                case 'S':
                case 'X':
                case 'Z':
                    s += '2';
                    break;
                case 'D':
                case 'T':
                    // Adding the int appends its digit, the same as the char cases.
                    s += 3;
                    break;
                case 'L':
                    s += 4;
                    break;
                case 'M':
                case 'N':
                    s += 5;
                    break;
                case 'R':
                    s += 6;
                    break;
            }
            if (s.length() > len)
            {
                char c = s.charAt(len);
                if (i == 0 || c == prev)
                    s = s.substring(0, len);
                prev = c;
            }
            else if (args[0].charAt(i) != 'H' && args[0].charAt(i) != 'W')
            {
                prev = 0;
            }
        }
        // The code is padded with zeros to four characters. For example, A gives A000.
        while (s.length() < 4)
        {
            s += '0';
        }
        return s;
    }
}
