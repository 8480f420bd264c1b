package QualaRex;

/**
 * A function the SQL engine can call: its name, argument counts and return type, and how it
 * is evaluated on one row.
 */
public abstract class Expression2 {
	public String name;
	public String shortName;
	public int minArgs;
	public int maxArgs;
	public String dataType = "string";
	public String text = "";

	/**
	 * True when a call can be answered from its arguments alone, without a row.
	 */
	public boolean valueFlag = true;

	public Expression2() {
	}

	public Expression2(String name, String shortName, int minArgs, int maxArgs) {
		this.name = name;
		this.shortName = shortName;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.text = name;
	}

	public boolean isAggregate() {
		return false;
	}

	/**
	 * True for a function whose value depends on the row, such as an aggregate.
	 */
	public boolean isRowFunction() {
		return !valueFlag;
	}

	/**
	 * The value of the call on the given row, from the already evaluated arguments.
	 */
	public abstract String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException;
}
