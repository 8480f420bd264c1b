package QualaRex;

/**
 * An operation compiled into Java: it describes itself with an rsb:info document and runs
 * against the request that rsb:call hands it (inputs in, pushed output items out).
 */
public interface CompiledScript extends Executable
{
	/**
	 * Runs the operation.
	 */
	default void execute(SchemaAccessor request) throws FunctionException
	{
		throw new FunctionException(StringUtil.getClassName(this), "This operation can not be run from a script.");
	}

	/**
	 * The rsb:info document that declares the operation's inputs and outputs.
	 */
	default String getInfo()
	{
		return "";
	}

	default String getDescription()
	{
		return getInfo();
	}

	/**
	 * The info document the engine parses before calling the operation.
	 */
	default String getBody()
	{
		return getInfo();
	}
}
