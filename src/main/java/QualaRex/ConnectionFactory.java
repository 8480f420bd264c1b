package QualaRex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;

/**
 * The connections the system operations (gettables, gettablecolumns, getdeleted ...) run on: a
 * new one from a connection string, which the caller connects and closes, or the connection the
 * running script was called from, which stays open for its owner.
 */
public class ConnectionFactory
{
	/**
	 * A new connection with the properties of the connection string; it is not connected yet.
	 */
	public static OfxConnection fromConnectionString(String connectionString) throws Exception
	{
		OfxConnection connection = new OfxConnection();
		ConnectionStringParser parser = new ConnectionStringParser(connectionString);
		NameValuePair6 pair;
		while ((pair = parser.nextPair()) != null)
		{
			if (pair.name != null)
				connection.setProperty(pair.name, pair.value);
		}
		return connection;
	}

	public static OfxConnection getConnection(String connectionString) throws Exception
	{
		return fromConnectionString(connectionString);
	}

	public static OfxConnection connect(String connectionString) throws Exception
	{
		return fromConnectionString(connectionString);
	}

	public static OfxConnection create(String connectionString) throws Exception
	{
		return fromConnectionString(connectionString);
	}

	/**
	 * The connection whose call runs the script: it registers its settings in the request under
	 * the name "_connection".
	 */
	public static OfxConnection fromCommand(SchemaAccessor accessor) throws FunctionException
	{
		if (!(accessor instanceof RequestWrapper))
			throw new FunctionException("connection", "The connection input is required when the script is not called from a connection.");
		return fromContext(((RequestWrapper) accessor).getContext());
	}

	public static OfxConnection fromContext(RequestContext context) throws FunctionException
	{
		Object source = (context == null) ? null : context.getConfigs().get("_connection");
		if (!(source instanceof ConfigProperties))
			throw new FunctionException("connection", "The connection input is required when the script is not called from a connection.");
		return ((ConfigProperties) source).settings;
	}

	public static OfxConnection getConnection(SchemaAccessor accessor) throws FunctionException
	{
		return fromCommand(accessor);
	}

	public static OfxConnection connect(SchemaAccessor accessor) throws FunctionException
	{
		return fromCommand(accessor);
	}

	public static OfxConnection create(SchemaAccessor accessor) throws FunctionException
	{
		return fromCommand(accessor);
	}

	public static OfxConnection fromParameters(SchemaAccessor accessor) throws FunctionException
	{
		return fromCommand(accessor);
	}

	/**
	 * The param:* inputs of the script, by their names without the prefix.
	 */
	public static Hashtable getParams(SchemaAccessor accessor) throws FunctionException
	{
		Hashtable params = new Hashtable();
		String[] names = new Arguments(accessor.getInputs()).getNames();
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].startsWith("param:"))
				params.put(names[i].substring("param:".length()), accessor.getInput(names[i]));
		}
		return params;
	}

	/**
	 * A piece of work done on a connection.
	 */
	public interface ConnectionJob
	{
		void run(OfxConnection connection) throws Exception;
	}

	/**
	 * Runs the job on a new connection opened from the connection string (the listener sees it
	 * before it connects, and it is closed again), or without one on the connection the request
	 * runs on. A failure is reported under the operation's name; a failure to close only when the
	 * job itself succeeded.
	 */
	public static void run(ResponseListener2 listener, String connectionString, RequestContext context, String operation, ConnectionJob job) throws FunctionException
	{
		OfxConnection connection = null;
		boolean opened = false;
		Exception closeError = null;
		try
		{
			if (connectionString != null && connectionString.length() > 0)
			{
				connection = fromConnectionString(connectionString);
				listener.handleEvent(connection);
				connection.connect();
				opened = true;
			}
			else
				connection = fromContext(context);
			job.run(connection);
		}
		catch (Exception e)
		{
			throw new FunctionException(operation, e.getMessage());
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
			throw new FunctionException(operation, closeError.getMessage());
	}

	/**
	 * The param:* inputs as statement parameters (param:name binds @name).
	 */
	public static java.util.List<ColumnValue2> getStatementParams(AttributeItem inputs) throws FunctionException
	{
		java.util.List<ColumnValue2> params = new java.util.ArrayList<ColumnValue2>();
		String[] names = new Arguments(inputs).getNames();
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].startsWith("param:"))
				params.add(new ColumnValue2(names[i].substring("param:".length()), inputs.getAttribute(names[i])));
		}
		return params;
	}

	/**
	 * Runs the SQL statement on the connection with the named parameters.
	 */
	public static OfxResultSet executeSql(OfxConnection connection, String sql, java.util.List<ColumnValue2> params) throws Exception
	{
		CacheQueryExecutor executor = new CacheQueryExecutor(connection);
		executor.setParameters(params);
		return (OfxResultSet) executor.execute(ColumnInfo6.parse(sql));
	}

	/**
	 * Writes each row of the result to the request's output, one output item per row, and
	 * returns how many rows were written.
	 */
	public static int writeRows(ResultSet rs, RequestContext context) throws Exception
	{
		int count = 0;
		if (rs == null || rs instanceof EmptyResultSet)
			return 0;
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next())
		{
			AttributeItem item = context.getOutputItem();
			item.resetAttribute("*");
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String value = rs.getString(i);
				if (value != null)
					item.setAttribute(md.getColumnName(i), value);
			}
			context.writeItem(item);
			count++;
		}
		return count;
	}

	/**
	 * Calls the script of the table named by the "table" parameter in the given mode (see
	 * OfxConnection.MODE_DEFAULT ...) and returns its rows.
	 */
	public static ResultCursor createCursor(OfxConnection connection, String operation, Hashtable params, int mode) throws Exception
	{
		String table = (String) params.get("table");
		if (table == null || table.length() == 0)
			throw new FunctionException(operation, "The table parameter is required.");
		java.util.List rows = Lms.toList(connection.callScript(connection.getScriptPath(table, true), params, mode, CallKind.CALL_TABLE_DATA));
		return new ResultCursor(table, new java.util.ArrayList<String>(), rows, connection);
	}

	/**
	 * Writes each row of the cursor to the script's output, one output item per row.
	 */
	public static void pushResults(ResultCursor cursor, SchemaAccessor accessor) throws Exception
	{
		pushResults((ResultSet) cursor.toResultSet(), accessor);
	}

	public static void pushResults(ResultSet rs, SchemaAccessor accessor) throws Exception
	{
		if (rs == null || rs instanceof EmptyResultSet)
			return;
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next())
		{
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String value = rs.getString(i);
				if (value != null)
					accessor.setOutput(md.getColumnName(i), value);
			}
			accessor.pushOutput();
		}
	}

	/**
	 * Copies the attributes of the row to the output item.
	 */
	public static void applyParams(ColumnMetadata row, ColumnMetadata output) throws FunctionException
	{
		output.copyFrom(row);
	}

	public static void writeRow(ColumnMetadata row, ColumnMetadata output) throws FunctionException
	{
		applyParams(row, output);
	}
}
