/*
 * Exposes expression evaluation as a Function. evaluate passes the first value to
 * CalcExpression.parse and returns the evaluated string. A syntax error becomes a CsvException
 * that repeats the expression with a caret under the failing position. runSelfTests runs
 * checkExpression over fixed cases and prints one line per case.
 */
package QualaRex;

public class CalcFunction implements Function
{
    /**
     * Returns fixed metadata markup that describes the single expression input and its output;
     * nothing here parses it.
     */
    public String getDescription() {
        return "<rsb:info title='[rss:attr | expr(expression)]' desc='Evaluates the mathematical expression.'><ns prefix=String         name=http://formatters.example/formatters/string /><input name='expression' desc='The expression'/><output desc='The value of the expression.'/></rsb:info>";
    }
    
    /**
     * Only values[0] is used; parms is ignored and any extra values are skipped. Null or empty
     * input is returned unchanged without being parsed.
     */
    public String evaluate(final String[] parms, final String[] values) throws EngineException {
        if (values.length < 1) {
            throw new EngineException(StringUtil.getClassName(this), "You must set one parameter.");
        }
        final String exp = values[0];
        if (StringUtil.isNullOrEmpty(exp)) {
            return exp;
        }
        try {
            return CalcExpression.parse(exp).evaluate(null);
        }
        catch (ArgumentException e) {
            String msg = "Invalid expression syntax.";
            // The position is treated as 1-based: position 3 gives two spaces and then ^, so the
            // caret sits under the third character. A position of 0 or less gives only the
            // message.
            if (e.getPosition() > 0) {
                // point a caret at the offending position below the expression
                msg = String.valueOf(msg) + StringUtil.lineSeparator + exp + StringUtil.lineSeparator;
                for (int i = 0; i < e.getPosition() - 1; ++i) {
                    msg = String.valueOf(msg) + " ";
                }
                msg = String.valueOf(msg) + "^";
            }
            throw new CsvException(msg);
        }
    }
    
    public static void runSelfTests(final String[] argv) {
        checkExpression("12+34+56+78+90", "270");
        checkExpression("-15*2+3*(1+2)", "-21");
        checkExpression("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
        checkExpression("-1--1", "0");
        checkExpression("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001");
        checkExpression("~1|2&3^4", "-2");
        checkExpression("true || true && false", "true");
        checkExpression("1>=2 || 3!=4 && 5<=5", "true");
        checkExpression("1+2-3* 4/5 >=6<=7", "true");
        checkExpression("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
        checkExpression("!!!!true+~~~~~2", "-2");
        checkExpression("3**3*2", "54");
    }
    
    /**
     * The result must match the expected text exactly. For example, "3**3*2" expecting 54 requires
     * ** to bind before *, and 0.6600000000000001 fixes the double formatting.
     */
    private static void checkExpression(final String exp, final String expected) {
        try {
            final String result = CalcExpression.parse(exp).evaluate(null);
            if (result.equals(expected)) {
                System.out.println("Passed...");
            }
            else {
                System.out.println("Failed:[calc:" + exp + ", expected:" + expected + ", result:" + result + "]...");
            }
        }
        catch (ArgumentException e) {
            System.out.println("Failed:" + StringUtil.getErrorMessage(e));
        }
    }
}
