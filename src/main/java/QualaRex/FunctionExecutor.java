package QualaRex;

/**
 * The evaluation of a function call that a NamedFunction hands on.
 */
abstract class FunctionExecutor
{
	public abstract String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException;
}
