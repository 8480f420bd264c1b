/*
 * Function definition that passes its name, short name and argument-count bounds to the base and
 * carries a return type. Evaluation is handed unchanged to the FunctionExecutor given at
 * construction.
 */
package QualaRex;

class NamedFunction extends Expression2 {
	private FunctionExecutor resolver;
	private String name;
	private ColumnType signature;

	public NamedFunction(final String name, final String shortName, final int minArgs, final int maxArgs, final ColumnType returnType, final FunctionExecutor evaluator) {
		super(name, shortName, minArgs, maxArgs);
		this.resolver = null;
		this.name = null;
		this.signature = null;
		this.name = name;
		this.resolver = evaluator;
		this.signature = returnType;
	}

	@Override
	public String evaluate(final ColumnMetadata input, final FunctionCall fc, final String[] args, final String[] argNames) throws FunctionException {
		// Every input and argument array goes to the executor as it is; a null executor fails
		// here.
		return this.resolver.evaluate(input, fc, args, argNames);
	}

	public String getName() {
		return this.name;
	}

	public ColumnType getSignature() {
		return this.signature;
	}
}
