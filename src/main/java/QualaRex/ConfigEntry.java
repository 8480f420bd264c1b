package QualaRex;

/**
 * <p>Contains the data of a single name value entry in a
 * configuration file.</p>
 */
public class ConfigEntry
{
    private String name = "";
    private String value = "";
    private boolean valueless = false;
    private int index = -1;
    private String indexText = "";

    /**
     * Creates an entry from a line of a config file.
     * This line is not unescaped.
     * 
     * @param line The config line to process.
     */
    public ConfigEntry(String line)
    {
        this(line, false);
    }

    /**
     * Creates an entry from a line of a config file.
     * 
     * @param line The config line to process.
     * @param unescape true if this line should be unescaped.
     */
    public ConfigEntry(String line, boolean unescape)
    {
        // A null or empty line leaves the name and value empty, with the entry not flagged as
        // valueless.
        if(line == null || line.length() == 0)
            return;
        
        int eq = line.indexOf("=");

        if(eq == -1) 
        {
            valueless = true;
            name = line.trim();
        }
        else
        {
            // The split is at the first '=', so later '=' characters stay in the value.
            name = line.substring(0, eq).trim();
            
            if(eq < line.length() - 1)
            {
                value = line.substring(eq + 1).trim();
            }

            // A leading quote is removed; the trailing quote is removed only if present. For
            // example, "\"ab" becomes "ab".
            if(value.startsWith("\""))
            {            
                int end = value.length();

                if(end > 1 && value.charAt(end - 1) == '\"')
                    end--;

                value = value.substring(1, end);

                if(unescape)
                {
                    StringBuffer cleaned = new StringBuffer();
                    int len = value.length();
    
                    for(int i=0; i<len; i++)
                    {
                        // A trailing lone backslash is kept as it is; \r, \n and \t become control
                        // characters, and any other escaped character stands for itself.
                        if(value.charAt(i) == '\\' && i + 1 < len)
                        {
                            i++;
                            if(value.charAt(i) == 'r')
                                cleaned.append('\r');
                            else if(value.charAt(i) == 'n')
                                cleaned.append('\n');
                            else if(value.charAt(i) == 't')
                                cleaned.append('\t');
                            else
                                cleaned.append(value.charAt(i));
                        }
                        else
                            cleaned.append(value.charAt(i));
                    }
    
                    value = cleaned.toString();
                }
            }
        }
        
        // "name[3]x" gives the name "namex" and the index text "3"; without a ']', everything
        // after '[' becomes the index text.
        int openBracket = name.indexOf("[");

        if(openBracket != -1)
        {
            int closeBracket = name.indexOf("]", openBracket);

            if(closeBracket < 0) closeBracket = name.length();

            if(closeBracket != openBracket)
                indexText = name.substring(openBracket + 1, closeBracket);

            name = name.substring(0, openBracket) + 
                (closeBracket == name.length() ? "" : name.substring(closeBracket + 1)); 
        }
    }

    /**
     * If this entry is an indexed entry, returns its index.  Otherwise returns -1.
     * 
     * @return The index of an indexed entry (otherwise -1).
     */
    public int getIndex()
    {
        // The parse is retried on each call until it succeeds; text that is not a number leaves
        // the index at -1.
        if(index < 0)
        {
            try
            {
                index = Integer.parseInt(indexText);
            }
            catch(Exception ex)
            {
            }
        }

        return index;
    }

    /**
     * Returns true if this value is valueless.
     * 
     * @return true if this entry is valueless.
     */
    public boolean isValueless()
    {
        return valueless;
    }

    /**
     * Returns true if this entry is the same as the specified name.
     * 
     * @param name The name to test against.
     * @return true the name equals this entry.
     */
    public boolean matchesName(String name)
    {
        return BinaryCodec.equalsIgnoreCase(this.name, name);
    }

    /**
     * Returns the name of this config entry.
     * 
     * @return The name of this config entry.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the value of this config entry.
     * 
     * @return The value of this config entry.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns the raw value.
     * 
     * @return The raw value of this config.
     */
    public String getRawValue()
    {
        // This is the same value as getValue, already unquoted and possibly unescaped.
        return value;
    }

    /**
     * Returns the boolean value.
     * 
     * @return Returns the boolean value.
     * @throws EncodingException If the boolean is not valid.
     */
    public boolean getBoolean() throws EncodingException
    {
        // Matching is case-insensitive and ignores surrounding whitespace.
        String test = value.toLowerCase().trim();

        if(test.equals("1") || test.equals("yes") || test.equals("true"))
            return true;
        else if(test.equals("0") || test.equals("no") || test.equals("false"))
            return false;

        throw new EncodingException(
            202, 
            "Error parsing boolean value \"" + name + "\": [" + value + "]"); 
    }

    /**
     * Returns the integer value of this config.
     * 
     * @return The integer value of this config.
     * @throws EncodingException If the integer is not valid.
     */
    public int getInt() throws EncodingException
    {
        String test = value.toLowerCase().trim();

        try
        {
            // A "0x" prefix selects hex, and the result is cast to int.
            if(test.startsWith("0x"))
                return StringCodec2.parseHex(test.substring(2));
            else
                return Integer.parseInt(test);
        }
        catch(Exception e)
        {
        }

        throw new EncodingException(
            202, 
            "Error parsing integer value \"" + name + "\": [" + value + "]"); 
    }

    /**
     * Returns the long value of this config.
     * 
     * @return The long value of this config.
     * @throws EncodingException If the long is not valid.
     */
    public long getLong() throws EncodingException
    {
        String test = value.toLowerCase().trim();

        try
        {
            if(test.startsWith("0x"))
                return BinaryCodec.parseHexLong(test.substring(2));
            else
                return Long.parseLong(test);
        }
        catch(Exception e)
        {
        }

        throw new EncodingException(
            202, 
            "Error parsing long value \"" + name + "\": [" + value + "]"); 
    }

    // HttpClient2 reads entries under these names.
    public boolean nameIs(String name) { return matchesName(name); }

    public boolean isQuery() { return isValueless(); }

    public boolean boolValue() throws EncodingException { return getBoolean(); }

    public String stringValue() { return getValue(); }

    public int intValue() throws EncodingException { return getInt(); }

    public long longValue() throws EncodingException { return getLong(); }

    public String rawValue() { return getRawValue(); }
}
