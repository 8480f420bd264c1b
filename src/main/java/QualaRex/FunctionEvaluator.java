package QualaRex;

abstract class FunctionEvaluator
{

	/**
	 * Subclasses compute a string result for one function call made against a column.
	 */
	public abstract String evaluate(ColumnMetadata accessor, FunctionCall function, String[] args, String[] types) throws FunctionException;

	/**
	 * The rsb:info document describing the item formatter.
	 */
	public abstract String getDescription();
}
