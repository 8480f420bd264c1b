/*
 * Parses one "name=value" text into a name, a value, an optional bracketed index and a valueless
 * flag, and converts the value to boolean, int or long on request. A quoted value loses its
 * surrounding quotes and, when asked, has its backslash escapes resolved. A failed conversion
 * raises CodedException2 with code 202, naming the entry and its value.
 */
package QualaRex;

public class NameValuePair
{
    private String name;
    private String value;
    private boolean valueless;
    /**
     * -1 means the index has not been parsed yet; getIndex parses indexText on demand.
     */
    private int index;
    private String indexText;

    public NameValuePair(String text)
    {
        this(text, false);
    }

    public NameValuePair(String text, boolean unescape)
    {
        this.name = "";
        this.value = "";
        this.valueless = false;
        this.index = -1;
        this.indexText = "";
        // Null or empty text keeps the empty defaults, with valueless false.
        if ((text == null) || (text.length() == 0))
            return;
        int i = text.indexOf("=");
        // Text without '=' is a bare name, such as "debug", and is flagged valueless.
        if (i == -1)
        {
            this.valueless = true;
            this.name = text.trim();
        }
        else
        {
            this.name = text.substring(0, i).trim();
            // A value is read only when something follows '=', so "a=" keeps an empty value.
            if (i < text.length() -1)
                this.value = text.substring(i + 1).trim();
            if (this.value.startsWith("\""))
            {
                int j = this.value.length();
                // The closing quote is dropped only when one is present besides the opening quote.
                // "\"abc" yields abc, and a lone "\"" yields an empty string.
                if ((j > 1) && (this.value.charAt(j - 1) == '"'))
                    j--;
                this.value = this.value.substring(1, j);
                if (unescape)
                {
                    StringBuffer buffer = new StringBuffer();
                    for (int k = 0; k < this.value.length(); k++)
                    {
                        // A backslash as the last character is kept as is. \r, \n and \t become
                        // control characters, and any other escaped character, such as \\ or \",
                        // stands for itself.
                        if ((this.value.charAt(k) == '\\') && (k + 1 < this.value.length()))
                        {
                            k++;
                            if (this.value.charAt(k) == 'r')
                                buffer.append('\r');
                            else if (this.value.charAt(k) == 'n')
                                buffer.append('\n');
                            else if (this.value.charAt(k) == 't')
                                buffer.append('\t');
                            else
                                buffer.append(this.value.charAt(k));
                        }
                        else
                        {
                            buffer.append(this.value.charAt(k));
                        }
                    }
                    this.value = buffer.toString();
                }
            }
        }
        // Brackets are cut out of the name and their content is kept as indexText. "item[2]" gives
        // name "item" and index text "2", and "a[3]b" gives name "ab". A missing ']' takes the
        // rest of the name as index text.
        int m = this.name.indexOf("[");
        if (m != -1)
        {
            int n = this.name.indexOf("]", m);
            if (n < 0)
                n = this.name.length();
            if (n != m)
                this.indexText = this.name.substring(m + 1, n);
            this.name = (this.name.substring(0, m) + (n == this.name.length() ? "" : this.name.substring(n + 1)));
        }
    }

    public int getIndex()
    {
        // When indexText is empty or not a number, the index stays -1, so the parse is tried again
        // on every call.
        if (this.index < 0)
        {
            try
            {
                this.index = Integer.parseInt(this.indexText);
            }
            catch (Exception e)
            {
            }
        }
        return this.index;
    }

    public boolean isValueless()
    {
        return this.valueless;
    }

    public boolean matches(String other)
    {
        return StringUtil.equalsIgnoreCase(this.name, other);
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    /**
     * Returns the same processed value as getValue, with quotes and escapes already applied.
     */
    public String getRawValue()
    {
        return this.value;
    }

    public boolean getBoolean()
            throws CodedException2
    {
        String str = this.value.toLowerCase().trim();
        if ((str.equals("1")) || (str.equals("yes")) || (str.equals("true")))
            return true;
        if ((str.equals("0")) || (str.equals("no")) || (str.equals("false")))
            return false;
        throw new CodedException2(202, "Error parsing boolean value \"" + this.name + "\": [" + this.value + "]");
    }

    public int getInt()
            throws CodedException2
    {
        String str = this.value.toLowerCase().trim();
        try
        {
            // The value is lowercased first, so "0X1F" also takes the hex path, with the digits
            // "1f".
            if (str.startsWith("0x"))
                return StringCodec2.parseHex(str.substring(2));
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            throw new CodedException2(202, "Error parsing integer value \"" + this.name + "\": [" + this.value + "]");
        }
    }

    public long getLong()
            throws CodedException2
    {
        String str = this.value.toLowerCase().trim();
        try
        {
            if (str.startsWith("0x"))
                return StringUtil.parseHexLong(str.substring(2));
            return Long.parseLong(str);
        }
        catch (Exception e)
        {
        }
        throw new CodedException2(202, "Error parsing long value \"" + this.name + "\": [" + this.value + "]");
    }
}
