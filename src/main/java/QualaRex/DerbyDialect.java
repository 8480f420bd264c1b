/*
 * Supplies embedded Derby's column type names, capability flags and driver class to the shared
 * SqlDialect logic, passing query and statement formatting to DialectHelper with this dialect's
 * quoter. The first connect on an instance registers a JVM shutdown hook holding it, and shutdown
 * stops the whole embedded engine.
 */
package QualaRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Derby-specific SQL syntax.
 */
class DerbyDialect extends SqlDialect
{
	public static final String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
	private boolean shutdownHookRegistered;

	public DerbyDialect()
	{
	}

	@Override
	public String getTimestampType()
	{
		return "timestamp";
	}

	@Override
	public String getDoubleType()
	{
		return "double";
	}

	@Override
	public String getTimeType()
	{
		return "time";
	}

	@Override
	protected int getMaxNameLength()
	{
		return 31;
	}

	@Override
	public String getIntegerType()
	{
		return "integer";
	}

	@Override
	public String getLongType()
	{
		return "bigint";
	}

	@Override
	public String getByteType()
	{
		return "smallint";
	}

	@Override
	public String getShortType()
	{
		return "smallint";
	}

	@Override
	public String getStringType(int maxlength)
	{
		// 32672 is Derby's largest VARCHAR length: 255 gives varchar(255) and 40000 gives LONG
		// VARCHAR.
		if (maxlength > 32672)
			return "LONG VARCHAR";
		else
			return "varchar(" + maxlength + ")";
	}

	@Override
	public String getDriverClassName()
	{
		return driverClassName;
	}

	@Override
	public boolean supportsSchemas()
	{
		return false;
	}

	@Override
	public boolean supportsBooleanType()
	{
		return false;
	}

	@Override
	public boolean supportsCascadeUpdate()
	{
		return false;
	}

	@Override
	public boolean isEmbeddedDatabase()
	{
		return true;
	}

	@Override
	protected SqlDialect newDialect()
	{
		return new DerbyDialect();
	}

	@Override
	public String convertValue(String name, String text) throws Exception
	{
		return DialectHelper.formatQuery(name, text, getQuoter());
	}

	@Override
	public String format(ColumnInfo6 blob) throws Exception
	{
		return DialectHelper.formatStatement(blob, getQuoter());
	}

	@Override
	public Connection connect(String connectString) throws SQLException
	{
		registerShutdownHook();
		return super.connect(connectString);
	}

	public void shutdown() throws SQLException
	{
		try
		{
			// An empty database name stops the whole embedded engine; Derby reports a successful
			// stop by throwing an SQLException, so it is caught here.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		}
		catch (SQLException e)
		{
			// XJ015 signals a normal shutdown
			if (e.getErrorCode() == 50000 && "XJ015".equals(e.getSQLState()))
			{
			}
		}
	}

	private void registerShutdownHook()
	{
		// The flag is per instance, so each new dialect instance, including those from newDialect,
		// registers its own hook.
		if (shutdownHookRegistered)
			return;
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
		shutdownHookRegistered = true;
	}
}
