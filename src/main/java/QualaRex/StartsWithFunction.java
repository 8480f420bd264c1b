package QualaRex;

/**
 * Determines whether the attribute values starts with the specified parameter.
 * Example:<pre>[rss:attr | startswith(substring[, iftrue][, iffalse])]</pre>
 * @hide
 */
public class StartsWithFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute values starts with the specified parameter.'>"
                + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
                + "<input name='substring' desc='The string expected at the begining.' required='true' />"
                + "<input name='iftrue' desc='The value returned if the attribute value starts with the parameter value.' default= 'true' />"
                + "<input name='iffalse' desc='The value returned if the attribute value does not start with the parameter value.' default= 'false' />"
                + "<output desc='The string true/false or iftrue/iffalse as described.'/>"
                + "</rsb:info>";
    }

    /**
     * Executes the function.
     * @param val The input string.
     * @param args Arguments passed into the function.
     * @return Output string.
     * @throws FunctionException
     */
    @Override
    public String evaluate(String val, String[] args) throws FunctionException {
        // Reading args.length throws if args is null, so the later null checks on args never take
        // effect.
        if (args.length < 1) {
            throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
        }

        // Omitted optional arguments fall back to the literal strings "true" and "false". For
        // example, startswith("ab") on "abc" returns "true".
        String trueStr = (args != null && args.length > 1) ? args[1] : "true";
        String falseStr = (args != null && args.length > 2) ? args[2] : "false";
        // A null val throws NullPointerException. An empty substring always matches, so it returns
        // trueStr.
        return val.startsWith(args[0]) ? trueStr : falseStr;
    }
}
