package QualaRex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Table-level commands on a cache database session: open, list, test, create rows, select, drop.
 */
public class SqlTableHelper
{
	public static JdbcSession open(String driverName, String connectionString, CacheOptions options) throws SQLException
	{
		JdbcSession session = new JdbcSession(driverName, connectionString, options);
		session.open();
		return session;
	}

	/**
	 * The names of the tables of the database.
	 */
	public static String[] getTableNames(Connection connection) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
		try
		{
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		finally
		{
			rs.close();
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Names are compared without regard to case, as databases fold unquoted names.
	 */
	public static boolean tableExists(JdbcSession session, String tableName) throws SQLException
	{
		for (String name : session.getTables())
		{
			if (name.equalsIgnoreCase(tableName))
				return true;
		}
		return false;
	}

	public static int executeUpdate(JdbcSession session, String sql) throws SQLException
	{
		session.prepareCommand(sql, false);
		session.execute();
		return session.getUpdateCount();
	}

	/**
	 * Runs the INSERT with the values bound in order, all as text.
	 */
	public static void insertRow(JdbcSession session, String sql, Vector<String> values) throws SQLException
	{
		session.prepareCommand(sql, false);
		for (String value : values)
			session.addParameter(Types.VARCHAR, value);
		session.execute();
	}

	public static void dropTable(JdbcSession session, String tableName) throws SQLException
	{
		executeUpdate(session, "DROP TABLE " + session.quoteIdentifier(tableName));
	}

	/**
	 * SELECT * of the table, with the WHERE condition when one is given.
	 */
	public static String buildSelect(JdbcSession session, String tableName, String condition)
	{
		String sql = "SELECT * FROM " + session.quoteIdentifier(tableName);
		if (condition != null && condition.length() > 0)
			sql += " WHERE " + condition;
		return sql;
	}
}
