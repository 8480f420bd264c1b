package QualaRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection to an SQLite database file with one statement at a time: prepare it, add its
 * parameters in order, then run it as a query (and step through the rows with next) or as an
 * update.
 */
class SqliteConnection
{
	private Connection connection;
	private PreparedStatement statement;
	private ResultSet rows;
	private int parameterCount = 0;

	public SqliteConnection(String path) throws ClassNotFoundException, SQLException
	{
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:" + path);
	}

	public void prepare(String sql) throws SQLException
	{
		closeStatement();
		statement = connection.prepareStatement(sql);
		parameterCount = 0;
	}

	public boolean hasStatement()
	{
		return statement != null;
	}

	public void addParameter(Object value) throws SQLException
	{
		statement.setObject(++parameterCount, value);
	}

	public void executeQuery() throws SQLException
	{
		rows = statement.executeQuery();
	}

	public boolean next() throws SQLException
	{
		return rows != null && rows.next();
	}

	/**
	 * Runs a statement that is not a query (a PRAGMA may still answer with a row, which is
	 * dropped); returns the number of rows changed.
	 */
	public int executeUpdate() throws SQLException
	{
		statement.execute();
		return statement.getUpdateCount();
	}

	public void closeStatement() throws SQLException
	{
		if (rows != null)
			rows.close();
		rows = null;
		if (statement != null)
			statement.close();
		statement = null;
	}

	public void close() throws SQLException
	{
		closeStatement();
		connection.close();
	}
}
