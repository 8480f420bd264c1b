package QualaRex;

/**
 * Runs the SELECT query of the "query" input on a connection and writes each row it returns as
 * an output item (columns become the item's attributes).
 */
public class QueryRunner
{
	/**
	 * With a connection string a new connection is opened (the listener sees it before it
	 * connects) and closed again; without one, the connection the script runs on is used.
	 */
	public static void runSelect(ResponseListener2 listener, RequestContext context, String connectionString) throws FunctionException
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
				connection = ConnectionFactory.fromContext(context);

			OfxResultSet rs = ConnectionFactory.executeSql(connection, context.getInput("query"),
				ConnectionFactory.getStatementParams(context.getInputs()));
			ConnectionFactory.writeRows(rs, context);
		}
		catch (Exception e)
		{
			throw new FunctionException("dbselect", e.getMessage());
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
			throw new FunctionException("dbselect", closeError.getMessage());
	}
}
