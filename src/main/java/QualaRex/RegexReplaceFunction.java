package QualaRex;

/**
 * <p>Description: Replaces the specified regular expression.</p>
 */

public class RegexReplaceFunction extends FunctionBase implements Function
{
    /**
     * Returns the descriptor of this formatter.
     *
     * @return    The Descriptor value
     */
    public String getInfo()
    {
        return 
            "<rsb:info "
            +"title='[rss:attr | regexreplace(search, replacewith[, startat])]' "
            +"desc='Replaces all occurences of the regular expression pattern found in the attribute value with replacewith.'>"
            +"<ns prefix=String         name=http://www.vendor.example/formatters/string />"
            +"<input name='search'        desc='The regular expression to search with.'   required=true />"
            +"<input name='replacewith'   desc='The text to replace the match with.'      required=true />"
            +"<input name='startat'       desc='The character index at which to start replacement.' default='0' />"
            +"<output                     desc='The regex replaced string.'/>"
            +"</rsb:info>";
    }

    /**
     * Replaces every match of the pattern in the value, starting at the
     * given index.
     *
     * @param value             The value to search in.
     * @param args              The pattern, the replacement and an optional start index.
     * @return                  The replaced string.
     * @exception FunctionException  Fewer than two arguments were given.
     */
    @Override
    public String evaluate(String value, String[] args)
        throws FunctionException
    {
        if (args.length < 2)
            throw new FunctionException(StringUtil.getClassName(this), "You must provide both the search string and the replacement text to regexreplace.");

        if(StringUtil.isNullOrEmpty(value))
           return value;

        int startat = 0;
        if (args.length > 2)
           startat = StringUtil.parseInt(args[2], 0);

		// An empty pattern returns the replacement text itself and ignores the value.
		if ("".equals(args[0]))
			return args[1];

        // startat must lie within 0 to value.length(), or substring throws. Text before startat is
        // kept as it is.
        String prefix = value.substring(0, startat);
        // Uses Java regex syntax, so $ and backslash in the replacement refer to groups or escape
        // characters.
        String suffix = value.substring(startat).replaceAll(args[0], args[1]);
        return prefix + suffix;
    }
}
