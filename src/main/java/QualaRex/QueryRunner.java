package QualaRex;

/**
 * Runs the SELECT query of the "query" input on a connection and writes each row it returns as
 * an output item (columns become the item's attributes).
 */
public class QueryRunner
{
	/**
	 * With a connection string a new connection is opened and closed again; without one, the
	 * connection the script runs on is used.
	 */
	public static void runSelect(ResponseListener2 listener, RequestContext context, String connectionString) throws FunctionException
	{
		ConnectionFactory.run(listener, connectionString, context, "dbselect", connection ->
			ConnectionFactory.writeRows(ConnectionFactory.executeSql(connection, context.getInput("query"),
				ConnectionFactory.getStatementParams(context.getInputs())), context));
	}
}
