package QualaRex;

/**
 * The script-facing request that hands out its request context and runs scripts and operations.
 */
public interface RequestWrapper extends SchemaAccessor
{
	RequestContext getContext();

	/**
	 * Runs the script file (or compiled operation) at the given path in this request.
	 */
	void runScript(String path) throws FunctionException;

	void call(String op) throws FunctionException;

	void call(String op, ColumnMetadata input) throws FunctionException;

	void call(String op, ColumnMetadata input, Handler2 callback) throws FunctionException;

	void call(String op, ColumnMetadata input, Handler2 callback, ColumnMetadata output) throws FunctionException;

	void call(String op, ColumnMetadata input, Handler2 callback, ColumnMetadata output, ColumnMetadata params) throws FunctionException;

	/**
	 * The file path a script path names in this request.
	 */
	String resolvePath(String path) throws FunctionException;
}
