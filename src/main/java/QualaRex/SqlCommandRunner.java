package QualaRex;

/**
 * Runs the INSERT, UPDATE or DELETE statement of the "query" input on a connection. The number
 * of rows it changed is written as the output "rows", with the rows the statement returns (the
 * Id of an insert ...) as further outputs.
 */
public class SqlCommandRunner
{
	/**
	 * With a connection string a new connection is opened (the listener sees it before it
	 * connects) and closed again; without one, the connection the script runs on is used.
	 */
	public static void execute(ResponseListener2 listener, RequestContext context, String connectionString) throws FunctionException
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
			int affected = rs == null ? -1 : rs.getRecordsAffected();
			if (ConnectionFactory.writeRows(rs, context) == 0)
			{
				AttributeItem item = context.getOutputItem();
				item.resetAttribute("*");
				item.setAttribute("rows", String.valueOf(affected));
				context.writeItem(item);
			}
		}
		catch (Exception e)
		{
			throw new FunctionException("dbexecute", e.getMessage());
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
			throw new FunctionException("dbexecute", closeError.getMessage());
	}
}
