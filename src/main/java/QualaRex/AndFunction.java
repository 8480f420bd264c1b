package QualaRex;

public class AndFunction extends FunctionBase implements Function {
    public String describe() {
        return "<rsb:info title='[rss:attr | add(value)]' " +
                "desc='Returns the AND of two values.  The values provided on each side must be 1/0, " +
                "yes/no or true/false.'>" +
                "<ns prefix=Math             " +
                "name=http://www.rssbus.com/formatters/math " +
                "/>" +
                "<input name='value' desc='The boolean value to compare by.' " +
                "required='true' />" +
                "<output desc='The binary AND of the two inputs.'/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String input, String[] args) throws FunctionException {
        // At least one argument is required, and any extra arguments are ignored.
        if (args.length < 1) {
            throw new FunctionException(StringUtil.getClassName(this), "You must provide one parameter.");
        }

        try {
            // The input is checked first and short-circuits, so args[0] is never parsed when the
            // input is false or fails to parse.
            if (!StringUtil.parseBoolean(input, false)) {
                return "false";
            }
        } catch (Exception ex) {
            return "false";
        }

        try {
            // Reached only when the input is true, so this argument alone decides the result.
            if (StringUtil.parseBoolean(args[0], false)) {
                return "true";
            }
            else {
                return "false";
            }
        } catch (Exception ex) {
            return "false";
        }
    }
}
