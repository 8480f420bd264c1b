package QualaRex;

/**
 * Registers a formatter-style function (one that formats an array of argument values) under an
 * SQL function name.
 */
public class FunctionWrapper extends Expression2 {
	private final Function function;

	public FunctionWrapper(String name, Function function) {
		super(name, name, 0, Integer.MAX_VALUE);
		this.function = function;
	}

	public Function getFunction() {
		return function;
	}

	@Override
	public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException {
		if (function instanceof DateAddFunction && args.length == 3) {
			// DATEADD(datepart, number, date): the formatter changes the date by interval and amount.
			return ((DateAddFunction) function).format(args[2], new String[] { args[0], args[1] });
		} else if (function instanceof FormatterBase) {
			return ((FormatterBase) function).format(args);
		} else if (function instanceof FunctionBase) {
			// The first value is the one formatted, the rest are the formatter's arguments.
			return ((FunctionBase) function).format(args);
		} else if (function instanceof CalcFunction) {
			try {
				return ((CalcFunction) function).evaluate(argNames, args);
			} catch (EngineException e) {
				throw new FunctionException(name, e.getMessage());
			}
		}
		throw new FunctionException(name, "The function [" + name + "] cannot be called from SQL.");
	}
}
