package QualaRex;

public class NcharFunction extends FormatterBase implements Function {

    public String getInfo() {
        return   "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'>"
                + "<ns prefix=SqlString"
                + "         name=http://www.formatters.example/formatters/string />"
                + "<input name='integer_expression' desc='The integer from 0 through 255. ' req=true/>"
                + "<output desc='The Unicode character corresponding to the specified integer code.'/>"
                + "</rsb:info>";
    }

    @Override
    public String format(String[] parameters) throws FunctionException {
        if (parameters.length != 1) {
            throw ErrorFactory.create(StringUtil.getClassName(this), "You must set one parameter.", new Object[0]);
        }
        if (parameters[0] == null)
            return "\u0000";
        int code = -1;
        try {
            code = Integer.parseInt(parameters[0]);
        } catch (Exception ex) {
        }
        if ((code < 0) || code > 65535) {
            return null;
        }
        return "" + (char) code;
    }
}
