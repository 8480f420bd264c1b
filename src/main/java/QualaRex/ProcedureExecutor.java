package QualaRex;

/**
 * Runs the stored procedure named by the "procedure" input with the param:* inputs as its
 * parameters, and writes the rows it returns as output items.
 */
public class ProcedureExecutor
{
	/**
	 * With a connection string a new connection is opened (the listener sees it before it
	 * connects) and closed again; without one, the connection the script runs on is used.
	 */
	public static void run(ResponseListener2 listener, SchemaAccessor accessor, String connectionString) throws FunctionException
	{
		OfxConnection connection = null;
		boolean opened = false;
		Exception closeError = null;
		try
		{
			if (connectionString != null && connectionString.length() > 0)
			{
				connection = ConnectionFactory.fromConnectionString(connectionString);
				listener.handleEvent(connection);
				connection.connect();
				opened = true;
			}
			else
				connection = ConnectionFactory.fromCommand(accessor);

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
			OfxResultSet rs = ConnectionFactory.executeSql(connection, sql.toString(), params);
			ConnectionFactory.pushResults(rs, accessor);
		}
		catch (Exception e)
		{
			throw new FunctionException("dbcall", e.getMessage());
		}
		finally
		{
			try
			{
				if (opened)
					connection.closeConnection();
			}
			catch (Exception e)
			{
				closeError = e;
			}
		}
		if (closeError != null)
			throw new FunctionException("dbcall", closeError.getMessage());
	}
}
