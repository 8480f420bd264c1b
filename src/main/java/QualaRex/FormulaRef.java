package QualaRex;

/**
 * A function call bound to the registry that resolves it: evaluates the arguments (constants,
 * nested calls, columns of the row) and then the function.
 */
public class FormulaRef {
	private final FunctionCall call;
	private final FunctionRegistry registry;
	private final Expression2 function;
	private final String table;

	private FormulaRef(FunctionCall call, FunctionRegistry registry, Expression2 function, String table) {
		this.call = call;
		this.registry = registry;
		this.function = function;
		this.table = table;
	}

	/**
	 * Null when the registry knows no function of the call's name.
	 */
	public static FormulaRef create(FunctionCall call, FunctionRegistry registry, String table, ColumnMetadata row) throws FunctionException {
		Expression2 function = registry.findFunction(call);
		if (function == null) {
			return null;
		}
		return new FormulaRef(call, registry, function, table);
	}

	/**
	 * The value of the call on the row; without a row a column argument cannot be resolved.
	 */
	public String resolve(ColumnMetadata row) throws Exception {
		int first = 0;
		// CAST's type, precision and scale arguments are read by the registry, not evaluated.
		int count = function instanceof NumericExpression ? 1 : call.args.size();
		String[] args = new String[count];
		String[] names = new String[count];
		for (int i = first; i < count; i++) {
			Object arg = call.args.get(i);
			if (arg instanceof FunctionCall) {
				FormulaRef inner = create((FunctionCall) arg, registry, table, row);
				if (inner == null) {
					throw ErrorFactory.create("rsb:function", "Unknown function: {0}", new Object[] { ((FunctionCall) arg).name });
				}
				names[i] = ((FunctionCall) arg).name;
				args[i] = inner.resolve(row);
			} else if (arg instanceof ColumnRef) {
				ColumnRef column = (ColumnRef) arg;
				names[i] = column.name;
				if (column.literal != null && column.kind == ItemKind.Constant) {
					args[i] = (String) column.literal.getValue();
				} else if (row == null) {
					throw ErrorFactory.create("rsb:function", "The column [{0}] has no value outside a row.", new Object[] { column.name });
				} else {
					args[i] = row.getParameter(column.name);
				}
			} else {
				Token2 token = (Token2) arg;
				names[i] = token.value;
				Object value = token.getValue();
				args[i] = value == null ? null : value.toString();
			}
		}
		return function.evaluate(row, call, args, names);
	}
}
