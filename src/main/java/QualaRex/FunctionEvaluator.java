package QualaRex;

abstract class FunctionEvaluator
{

	public abstract String evaluate(ResponseAccessor accessor, FunctionFormula function, String[] args, String[] types) throws FunctionException;
}
