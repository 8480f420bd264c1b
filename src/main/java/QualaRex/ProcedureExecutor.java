package QualaRex;

/**
 * Runs the stored procedure named by the "procedure" input with the param:* inputs as its
 * parameters, and writes the rows it returns as output items.
 */
public class ProcedureExecutor
{
	/**
	 * With a connection string a new connection is opened and closed again; without one, the
	 * connection the script runs on is used.
	 */
	public static void run(ResponseListener2 listener, SchemaAccessor accessor, String connectionString) throws FunctionException
	{
		RequestContext context = (accessor instanceof RequestWrapper) ? ((RequestWrapper) accessor).getContext() : null;
		ConnectionFactory.run(listener, connectionString, context, "dbcall", connection -> {
			// The values are passed by position (EXEC proc(?, ?)), in the order of the param:* inputs.
			java.util.List<ColumnValue2> params = ConnectionFactory.getStatementParams(accessor.getInputs());
			StringBuilder sql = new StringBuilder("EXEC ").append(accessor.getInput("procedure"));
			for (int i = 0; i < params.size(); i++)
			{
				sql.append(i == 0 ? "(?" : ", ?");
				params.get(i).name = String.valueOf(i + 1);
			}
			if (params.size() > 0)
				sql.append(")");
			ConnectionFactory.pushResults(ConnectionFactory.executeSql(connection, sql.toString(), params), accessor);
		});
	}
}
