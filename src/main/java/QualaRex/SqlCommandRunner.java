package QualaRex;

/**
 * Runs the INSERT, UPDATE or DELETE statement of the "query" input on a connection. The number
 * of rows it changed is written as the output "rows", unless the statement returns rows (the Id
 * of an insert ...), which are written instead.
 */
public class SqlCommandRunner
{
	/**
	 * With a connection string a new connection is opened and closed again; without one, the
	 * connection the script runs on is used.
	 */
	public static void execute(ResponseListener2 listener, RequestContext context, String connectionString) throws FunctionException
	{
		ConnectionFactory.run(listener, connectionString, context, "dbexecute", connection -> {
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
		});
	}
}
