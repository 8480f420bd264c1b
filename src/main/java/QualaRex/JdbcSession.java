/*
 * Wraps one JDBC connection and one reusable PreparedStatement, and hands database-specific work
 * to a SqlDialect chosen at construction: connecting, type mapping, parameter conversion, quoting
 * and type declarations. The usual order is open, then prepareCommand, setCommand or setStatement,
 * then addParameter calls, then execute or executeQuery, then next and the getters on the current
 * result set. The statement, pending parameters, result set and update count are shared state that
 * reset clears between commands. The getters take zero-based column indexes and add one for JDBC.
 */
package QualaRex;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class JdbcSession
{
	// Column Types
	public static final int VARCHAR_TYPE = Types.VARCHAR;
	public static final int INTEGER_TYPE = Types.INTEGER;
	public static final int DOUBLE_TYPE = Types.DOUBLE;
	public static final int BIGINT_TYPE = Types.BIGINT;
	public static final int TIMESTAMP_TYPE = Types.TIMESTAMP;
	public static final int DECIMAL_TYPE = Types.DECIMAL;
	public static final int TIME_TYPE = Types.TIME;

	/**
	 * Used only when no driver name is given, to look up the dialect.
	 */
	private final static String DERBY_DRIVER_CLASS =
		"org.apache.derby.jdbc.EmbeddedDriver";

	private Connection connection;
	private ResultSet resultSet;
	private int updateCount;
	private PreparedStatement statement;
	/**
	 * Parameters queue in order, and each one is bound at JDBC index position plus one when the
	 * statement runs.
	 */
	private List<ColumnValue> parameters = new ArrayList<ColumnValue>();
	private CacheOptions options;
	private SqlDialect driver;
	private String connectionString;
	private String driverName;
	/**
	 * True when the statement came from setStatement, so reset leaves closing it to the caller.
	 */
	private boolean statementProvided = false;

	/**
	 * Zero means no row limit is applied to the statement.
	 */
	private int maxRows;

	public JdbcSession(String driverName, String connectionString)
		throws SQLException
	{
		this(driverName, connectionString, DatabaseType.Generic,
			 new CacheOptions());
	}

	public JdbcSession(String driverName, String connectionString,
					   CacheOptions options)
		throws SQLException
	{
		this(driverName, connectionString, DatabaseType.Generic, options);
	}

	public JdbcSession(String driverName, String connectionString,
					   DatabaseType dbType, CacheOptions options)
		throws SQLException
	{
		if (connectionString == null)
		{
			throw new SQLException(ErrorFactory.localize("Connection string cannot be null."));
		}

		this.connectionString = connectionString;
		this.driverName = driverName;

		// The field keeps the caller's value, so getDriverName can return null or empty. Only the
		// local name falls back to the embedded driver class for the dialect lookup.
		if (driverName == null || driverName.length() <= 0)
			driverName = DERBY_DRIVER_CLASS;


		// A dialect registered for the driver is used first. Otherwise one is built from dbType,
		// which is Generic from the shorter constructors, and given the driver name.
		this.driver = SqlDialect.findByDriver(driverName);
		if (driver == null)
		{
			driver = SqlDialect.create(dbType);
			driver.setDriverName(driverName);
		}
		this.options = options;
	}

	public String getConnectionString()
	{
		return connectionString;
	}

	public void setConnectionString(String connectionString)
	{
		this.connectionString = connectionString;
	}

	public String getDriverName()
	{
		return driverName;
	}

	public boolean isClosed()
		throws SQLException
	{
		if (connection == null)
			return true;
		return connection.isClosed();
	}

	public void open()
		throws SQLException
	{
		// Opening an already open session does nothing; a closed or never-opened one gets a new
		// connection.
		if (!isClosed())
			return;

		connection = driver.connect(connectionString);

		applyPragmas();
	}

	// performance tuning: drivers or dbs can have custom settings for performance
	private void applyPragmas()
	{
		if (driver != null && driver instanceof SqliteDialect)
		{
			try
			{
				executeSql("PRAGMA journal_mode = OFF;");
				executeSql("PRAGMA synchronous = OFF;");
				executeSql("PRAGMA auto_vacuum = 1;");
				executeSql("PRAGMA count_changes = 0;");
			}
			catch (Exception ignored)
			{
			}
		}
	}

	private void executeSql(String sql)
		throws Exception
	{
		// Goes through prepareCommand, so it discards the session's pending parameters and its
		// current result set.
		prepareCommand(sql, false);
		execute();
	}

	public void setAutoCommit(boolean autoCommit)
		throws SQLException
	{
		try
		{
			// skip when the connection is already closed
			if (connection != null && connection.isClosed() == false)
				connection.setAutoCommit(autoCommit);
		}
		catch (SQLException e)
		{
			// Only SQL state S1011 is tolerated; any other failure reaches the caller.
			if ("S1011".equals(e.getSQLState()) == false)
				throw e;

			// SQL state S1011 is ignored
		}
	}

	public void commit()
		throws SQLException
	{
		// Closing the result set first means getResultSet and the row getters fail after a commit
		// or rollback until the next query.
		closeResultSet();
		connection.commit();
	}

	public void rollback()
		throws SQLException
	{
		closeResultSet();
		connection.rollback();
	}

	public DatabaseMetaData getMetaData()
		throws SQLException
	{
		if (connection == null)
		{
			throw new SqlStateException(
				ErrorFactory.localize("Unable to retrieve the database metadata."));
		}
		return connection.getMetaData();
	}

	public void setMaxRows(int value)
	{
		maxRows = value;
	}

	public void close()
		throws SQLException
	{
		// Each step swallows its own errors, so the connection is still closed when closing the
		// statement fails.
		closeResultSet();

		try
		{
			if (statement != null)
			{
				statement.close();
				statement = null;
			}
		}
		catch (Exception e)
		{
			// ignore exceptions
		}

		try
		{
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch (Exception e)
		{
			// ignore exceptions
		}
	}

	public void reset()
		throws SQLException
	{
		// Throws if the connection is missing or closed, so a command can only be prepared on an
		// open session.
		ensureOpen();

		closeResultSet();

		parameters.clear();
		// -1 marks that no update count is available.
		updateCount = -1;
		maxRows = 0;

		// A statement handed in through setStatement belongs to the caller and is not closed here.
		if (statement != null && statementProvided == false)
		{
			try
			{
				statement.close();
			}
			catch (Exception e)
			{
				// ignore exceptions
			}
		}
	}

	public void prepareCommand(String command, boolean tryToReturnKeys)
		throws SQLException
	{
		reset();
		statement = createStatement(command, tryToReturnKeys);
		statementProvided = false;
	}

	public void setCommand(String command)
		throws SQLException
	{
		reset();
		statement = createStatement(command, false);
		statementProvided = false;
	}

	public void setStatement(PreparedStatement statement)
		throws SQLException
	{
		reset();
		this.statement = statement;
		this.statementProvided = true;
	}

	public PreparedStatement createStatement(String sql, boolean returnKeys)
		throws SQLException
	{
		PreparedStatement statement = null;
		statement = connection.prepareStatement(sql);
		// Every statement gets the query timeout from the cache options.
		statement.setQueryTimeout(options.getQueryTimeout());
		return statement;
	}

	public void closeResultSet()
	{
		try
		{
			// resultSet is set to null in finally, so later calls see no result even if close
			// threw.
			if (resultSet != null)
				resultSet.close();
		}
		catch (Exception e)
		{
			// ignore exceptions
		}
		finally
		{
			resultSet = null;
		}
	}

	public void execute()
		throws SQLException
	{
		runStatement(false);
	}

	public void executeQuery()
		throws SQLException
	{
		runStatement(true);
	}

	public void addParameter(int jdbcType, Object value)
	{
		parameters.add(new ColumnValue(jdbcType, value));
	}

	public void addParameterValue(ColumnValue param)
	{
		parameters.add(param);
	}

	public ResultSet getResultSet()
		throws SQLException
	{
		ensureResultSet();
		return resultSet;
	}

	private void runStatement(boolean getResults)
		throws SQLException
	{
		if (statement == null)
			throw new SQLException(ErrorFactory.localize("No prepared statement to execute."));

		getDialect();

		// Old bindings and the previous result are dropped before the queued parameters are bound.
		statement.clearParameters();
		closeResultSet();

		updateCount = -1;

		int index = 0;
		for (; index < parameters.size(); index++)
		{
			ColumnValue param = parameters.get(index);

			// Each queued value is mapped to the dialect's JDBC type and converted. A value that
			// is null after conversion is bound with setNull using the mapped type. For example,
			// the third queued parameter is bound at index 3.
			int type = driver.mapType(param.getType());
			Object value = driver.convertParameter(param.getValue(), type);

			if (value != null)
				statement.setObject(index + 1, value);
			else
				statement.setNull(index + 1, type);
		}

		// A maxRows of 0 or less leaves the statement's own limit untouched.
		if (maxRows > 0)
			statement.setMaxRows(maxRows);

		try
		{
			// execute returns true when there is a result set. Otherwise the update count is
			// stored and resultSet stays null.
			if (statement.execute())
				resultSet = statement.getResultSet();
			else
				updateCount = statement.getUpdateCount();
		}
		catch (Exception e)
		{
			// Any failure is rethrown as an SQLException that carries only the message text, and
			// the clear below is skipped, so the queued parameters remain.
			throw new SQLException(errorMessage(e));
		}

		// Because the list is cleared after each successful run, every execution needs its
		// parameters added again.
		parameters.clear();
	}

	private String errorMessage(Exception e)
	{
		return StringUtil.getErrorMessage(e);
	}

	public int getColumnCount()
		throws SQLException
	{
		ensureResultSet();
		return resultSet.getMetaData().getColumnCount();
	}

	SqlDialect getDriverAdapter()
	{
		return driver;
	}

	public boolean next()
		throws SQLException
	{
		ensureResultSet();
		return resultSet.next();
	}

	public String getColumnName(int index)
		throws SQLException
	{
		ensureResultSet();
		// Index 0 maps to JDBC column 1.
		return resultSet.getMetaData().getColumnName(index + 1);
	}

	public int getUpdateCount()
	{
		return updateCount;
	}

	public Object getObject(int index)
		throws SQLException
	{
		ensureResultSet();
		return resultSet.getObject(index + 1);
	}

	public String getString(int index)
		throws SQLException
	{
		ensureResultSet();
		return resultSet.getString(index + 1);
	}

	public int getInt(int index)
		throws SQLException
	{
		ensureResultSet();
		return resultSet.getInt(index + 1);
	}

	public double getDouble(int index)
		throws SQLException
	{
		ensureResultSet();
		return resultSet.getDouble(index + 1);
	}

	public String quoteIdentifier(String name)
	{
		return driver.quoteIdentifier(name);
	}

	public String escapeString(String value)
	{
		return driver.getEscaper().quote(value);
	}

	public CacheOptions getSettings()
	{
		return options;
	}

	/**
	 * Applies the identifier case the cache options state to the dialect's quoting.
	 */
	public void initQuoting()
	{
		IdentifierQuoter quoter = driver.getQuoter();
		// Each option can only turn the quoter's setting on; a false option leaves the setting as
		// it was.
		if (options.isStoresUppercaseIdentifiers())
			quoter.setUpperCase(true);
		if (options.isStoresLowercaseIdentifiers())
			quoter.setLowerCase(true);
	}

	public String formatValue(ColumnInfo6 source)
		throws Exception
	{
		return driver.formatValue(source);
	}

	public String declareSizedType(String typeName, int size)
		throws SQLException
	{
		// Scale is fixed at 6 and size becomes the precision, which only the decimal and string
		// branches use.
		return declareType(typeName, size, 6);
	}

	public String declareColumn(TableColumn column)
		throws SQLException
	{
		// Numeric types take their precision and scale from the column. All other types use the
		// column size as precision with scale 255. Integer.parseInt throws NumberFormatException
		// on a non-numeric string.
		switch (ColumnUtils.toSqlType(column.getTypeName()))
		{
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				int precision = Integer.parseInt(column.getNumericPrecision());
				int scale = Integer.parseInt(column.getNumericScale());

				return declareType(column.getTypeName(), precision, scale);

			default:
				int size = Integer.parseInt(column.getColumnSize());
				return declareType(column.getTypeName(), size, 255);
		}
	}

	public String declareType(String typeName, int precision, int scale)
		throws SQLException
	{
		// A missing type name is treated as string.
		if (typeName == null || typeName.length() <= 0)
			typeName = "string";

		Class clazz = ListUtil.toJavaType(typeName);

		// Checks run in order, and the first matching Java class picks the dialect type. Long and
		// Double match only the primitive classes, while Integer and Boolean match both forms.
		// Anything unmatched falls back to a string type of the given precision. For example,
		// BigDecimal with precision 10 and scale 2 becomes the dialect's decimal type for (10, 2).
		if (clazz.equals(Byte.class))
			return driver.getByteType();

		if (clazz.equals(Boolean.TYPE) || clazz.equals(Boolean.class))
			return driver.getBooleanType();

		if (clazz.equals(Integer.TYPE) || clazz.equals(Integer.class))
			return driver.getIntegerType();

		if (clazz.equals(Long.TYPE))
			return driver.getLongType();

		if (clazz.equals(Double.TYPE))
			return driver.getDoubleType();

		if (clazz.equals(BigDecimal.class))
			return driver.getDecimalType(precision, scale);

		if (clazz.equals(Date.class))
			return driver.getDateType();

		if (clazz.equals(Timestamp.class))
			return driver.getDateTimeType();

		if (clazz.equals(Time.class))
			return driver.getTimeType();

		return driver.getStringType(precision);
	}

	public String[] getTables()
		throws SQLException
	{
		return SqlTableHelper.getTableNames(connection);
	}

	public String getDialect()
	{
		return driver.getDialectName();
	}

	public String convertValue(String value, String type)
		throws Exception
	{
		return driver.convertValue(value, type);
	}

	public boolean supportsParameters()
	{
		return driver.supportsParameters();
	}

	public boolean supportsReturnKeys()
	{
		return driver.supportsReturnKeys();
	}

	public String[] getIndexes(String name)
		throws SQLException
	{
		return driver.getIndexes(connection, name);
	}

	private void ensureOpen()
		throws SQLException
	{
		// Tells a session that was never opened apart from one whose connection has since closed.
		if (connection == null)
		{
			throw new SQLException(
				ErrorFactory.localize(
					"Commands could not be executed because the Java DB is not open."));
		}
		else if (connection.isClosed())
		{
			throw new SQLException(
				ErrorFactory.localize(
					"Commands could not be executed becauase the Java DB is closed."));
		}
	}

	private void ensureResultSet()
		throws SQLException
	{
		// Guards every row and column getter, so they fail with this message before any query,
		// after an update and after a commit.
		if (resultSet == null)
		{
			throw new SQLException(
				ErrorFactory.localize("No result set is currently available."));
		}
	}
}
