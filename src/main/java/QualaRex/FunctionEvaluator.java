package QualaRex;

abstract class FunctionEvaluator
{

	public abstract String evaluate(ColumnMetadata accessor, FunctionFormula function, String[] args, String[] types) throws FunctionException;
}
