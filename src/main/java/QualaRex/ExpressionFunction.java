/*
 * Evaluates an expression given as the first parameter, parsing each distinct expression text once
 * and reusing the parsed form from a cache; the remaining parameters go to the evaluation.
 */
package QualaRex;

import java.util.Hashtable;

/**
 * Function to evaluate an expression.
 */
public class ExpressionFunction extends FormatterBase implements Function {

	private Hashtable<String, ArgumentBase> expressionCache = new Hashtable<String, ArgumentBase>();

	/**
	 * Description information for this function.
	 * 
	 * @return information used for automatic documentation.
	 */
	public String getInfo() {
		return "<rsb:info title='EXPR ( expression )' desc='Evaluates the expression.'>"
				+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
				+ "<input name='expression' desc='The expression. Operators allowed are +, -, *, /, ==, !=, >, <, >=, and <=.' "
				+ "required='true' />"
				+ "<output desc='The value of the expression.' xs:type='string'/>"
				+ "</rsb:info>";
	}

	/**
	 * @see FormatterBase#format(String[])
	 */
	@Override
	public String format(String[] parameters) throws FunctionException {
		ArgumentBase expr = null;

		if (parameters.length < 1) {
			throw ErrorFactory.create("EXPR", "You must set one parameter.", new Object[0]);
		}

		String expressionText = parameters[0];

		// The cache is keyed by the exact text, so texts that differ only in spacing are parsed
		// separately; a text that fails to parse is never cached and is parsed again on each call.
		if (expressionCache.containsKey(expressionText)) {
			expr = expressionCache.get(expressionText);
		} else {
			try {
				expr = ArgumentBase.parse(expressionText);
				expressionCache.put(expressionText, expr);
			} catch (Exception exc) {
				throw new FunctionException("EXPR",
						StringUtil.getErrorMessage(exc));
			}
		}

		// Drops the expression itself: for {"E", "1", "2"} evaluate receives {"1", "2"}, and a
		// single parameter yields an empty array.
		String[] param = new String[parameters.length - 1];
		System.arraycopy(parameters, 1, param, 0, parameters.length - 1);

		try {
			return String.valueOf(expr.evaluate(param));
		} catch (ArgumentException exc) {
			throw new FunctionException("EXPR", StringUtil.getErrorMessage(exc));
		}
	}
}
