package QualaRex;

/**
 * SUM, AVG, MIN, MAX, COUNT, COUNT_DISTINCT and TOTAL. An aggregate is computed over the rows of
 * a group, never from one row.
 */
public class AggregateFunction extends Expression2 {

	public AggregateFunction(String name, String dataType, int maxArgs, int minArgs) {
		super(name, name, minArgs, maxArgs);
		this.dataType = dataType;
		this.valueFlag = false;
	}

	@Override
	public boolean isAggregate() {
		return true;
	}

	@Override
	public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException {
		throw new FunctionException(name, "The aggregate [" + name + "] can only be computed over a group of rows.");
	}
}
