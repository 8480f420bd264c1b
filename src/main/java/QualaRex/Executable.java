package QualaRex;

/**
 * A unit of work the script engine can run against a request context (operations, commands).
 */
public interface Executable
{
	/**
	 * Runs the unit against the request context that holds its inputs and receives its outputs.
	 */
	default void execute(RequestContext context) throws FunctionException
	{
		throw new FunctionException(StringUtil.getClassName(this), "This operation can not be run from a request context.");
	}
}
