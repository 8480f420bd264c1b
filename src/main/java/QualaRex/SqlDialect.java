package QualaRex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base for per-driver SQL behaviour. Each subclass supplies type names, feature flags and limit
 * syntax, and the static registry maps JDBC driver class names to a prototype dialect.
 */
public abstract class SqlDialect
{
  public static final String columnNameLabel = "COLUMN_NAME";

  /**
   * Keys are upper-cased driver class names, so lookups in findByDriver ignore case. Hashtable gives
   * synchronized access to this shared map.
   */
  private static final Hashtable<String,SqlDialect> driversByName =
    new Hashtable<String,SqlDialect>();

  static final DerbyDialect derbyDialect = new DerbyDialect();

  static final CloudSqlDriver cloudSqlDialect = new CloudSqlDriver();

  static final SqlServerDialect sqlServerDialect = new SqlServerDialect();

  static final SqliteDialect sqliteDialect = new SqliteDialect();

  static final BaseDriver mysqlDialect = new BaseDriver();

  static final OracleDialect oracleDialect = new OracleDialect();

  static final OracleDriverDialect oracleDriverDialect =
    new OracleDriverDialect();

  static final AccessDialect msQuery = new AccessDialect();

  static final PostgresDialect postgresDialect = new PostgresDialect();

  /**
   * Registers one prototype per known driver class. Two Oracle class names map to different
   * dialects, and the MySQL name maps to BaseDriver.
   */
  static
  {
    driversByName.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), derbyDialect);
    driversByName.put("com.google.cloud.sql.Driver".toUpperCase(), cloudSqlDialect);
    driversByName.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), sqlServerDialect);
    driversByName.put("org.sqlite.JDBC".toUpperCase(), sqliteDialect);
    driversByName.put("com.mysql.jdbc.Driver".toUpperCase(), mysqlDialect);
    driversByName.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDialect);
    driversByName.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), oracleDriverDialect);
    driversByName.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), msQuery);
    driversByName.put("org.postgresql.Driver".toUpperCase(), postgresDialect);
  }

  private IdentifierQuoter dialectSettings;

  private boolean readOnly = false;

  private boolean lenient = false;

  private int timeout = 0;

  private DialectFeatures features;

  /**
   * The driver class a dialect made for a database type loads; see setDriverName.
   */
  protected String driverName = "";

  /**
   * Gets the class signature of the driver specific "DriverManager"
   * implementation.
   *
   * @return Variable length string to identify the driver.
   */
  public abstract String getDriverClassName();

  /**
   * Starts as an empty array rather than null, so the length check in getDialectName never
   * dereferences null.
   */
  private String[] keyColumns = new String[0];

  public void setKeyColumns(String[] keyColumns)
  {
    // A null argument is ignored and keeps the previous columns.
    if (keyColumns != null)
    {
      this.keyColumns = keyColumns;
    }
  }

  private String displayName;

  public String getDialectName()
  {
    // An empty or unset display name falls back to the driver class name and is cached from then
    // on.
    if (this.displayName == null || this.displayName.length() <= 0)
    {
      this.displayName = this.getDriverClassName();
    }

    if (this.keyColumns.length > 0)
    {
    }

    return this.displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * Names the JDBC driver class of a dialect that was chosen by database type rather than by
   * driver, so that connect loads that driver.
   */
  public void setDriverName(String driverName)
  {
    this.driverName = driverName;
  }

  /**
   * Gets the driver specific quoting pattern
   *
   * @return Quote pattern.
   */
  public String getQuotePattern()
  {
    // ANSI SQL92, many engines support this pattern.
    return "\"%s\"";
  }

  /**
   * Gets the SQL type identifier for a driver specific "AutoIncrement"
   * column type
   *
   * @return String representing the quoted "AutoIncrement" column type.
   */
  public String getAutoIncrementType()
  {
    return "integer";
  }

  /**
   * Gets the SQL type identifier for the driver specific "VarChar" column type
   *
   * @return String representing the quoted "VarChar" column type.
   */
  public String getStringType()
  {
    return getStringType(255);
  }

  public String getStringType(int length)
  {
    return "varchar(" + length + ")";
  }

  /**
   * Gets the SQL type identifier for the driver specific boolean type
   *
   * @return String representing the quoted boolean column type.
   */
  public String getBooleanType()
  {
    return supportsBooleanType() ? "boolean" : getByteType();
  }

  /**
   * Gets the SQL type identifier for the driver specific "long" size Text
   * column type
   *
   * @return String representing the quoted Text column type.
   */
  public String getLongTextType()
  {
    return "clob";
  }

  /**
   * Gets the SQL type identifier for the driver specific date/time column
   * type
   *
   * @return String representing the quoted date/time column type.
   */
  public String getDateTimeType()
  {
    return getTimestampType();
  }

  public String getTimestampType()
  {
    return "timestamp";
  }

  public String getDateType()
  {
    return "date";
  }

  public String getTimeType()
  {
    return "time";
  }

  public String getByteType()
  {
    return "smallint";
  }

  public String getShortType()
  {
    return "smallint";
  }

  public String getIntegerType()
  {
    return "integer";
  }

  public String getLongType()
  {
    return "bigint";
  }

  public String getFloatType()
  {
    return "real";
  }

  public String getDoubleType()
  {
    return "double precision";
  }

  /**
   * Clamps the arguments into the dialect's limits instead of failing. Precision ends up in
   * 1..getMaxPrecision(), and scale in 0..getMaxScale() but never above precision. For example,
   * with max 38, getDecimalType(50, 40) gives "decimal(38, 38)" and getDecimalType(0, 5) gives
   * "decimal(1, 1)".
   */
  public String getDecimalType(int precision, int scale)
  {
    if (precision < 1)
    {
      precision = 1;
    }

    if (precision > getMaxPrecision())
    {
      precision = getMaxPrecision();
    }

    if (scale < 0)
    {
      scale = 0;
    }

    if (scale > getMaxScale())
    {
      scale = getMaxScale();
    }

    // Runs after both upper clamps, so scale never exceeds the already-clamped precision.
    if (scale > precision)
    {
      scale = precision;
    }

    return "decimal(" + precision + ", " + scale + ")";
  }

  protected int getMaxPrecision()
  {
    return 38;
  }

  /**
   * By default scale may reach the full precision. Override to narrow it.
   */
  protected int getMaxScale()
  {
    return getMaxPrecision();
  }

  /**
   * The longest identifier the engine takes.
   */
  protected int getMaxNameLength()
  {
    return 128;
  }

  public String getIdentityClause()
  {
    return "GENERATED BY DEFAULT AS IDENTITY";
  }

  public String getDefaultValueClause()
  {
    return "DEFAULT";
  }

  /**
   * The column type for a java.sql.Types code.
   */
  public String typeName(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return getBooleanType();
      case Types.TINYINT:
        return getByteType();
      case Types.SMALLINT:
        return getShortType();
      case Types.INTEGER:
        return getIntegerType();
      case Types.BIGINT:
        return getLongType();
      case Types.REAL:
        return getFloatType();
      case Types.FLOAT:
      case Types.DOUBLE:
        return getDoubleType();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return getDecimalType(getMaxPrecision(), 6);
      case Types.DATE:
        return getDateType();
      case Types.TIME:
        return getTimeType();
      case Types.TIMESTAMP:
        return getDateTimeType();
      case Types.CLOB:
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
        return getLongTextType();
      default:
        return getStringType();
    }
  }

  /**
   * The three flags below become the stripEnds, escapeNames and quoteEmpty settings of the
   * dialect's IdentifierQuoter, which QueryOptions.buildSql reads as: a trailing LIMIT n, a TOP n
   * after SELECT, and the LIMIT offset,count form.
   */
  public boolean supportsSchemas()
  {
    return true;
  }

  public boolean supportsCatalogs()
  {
    return false;
  }

  public boolean supportsCommentOn()
  {
    return false;
  }

  public boolean supportsBooleanType()
  {
    return true;
  }

  public boolean supportsCascadeUpdate()
  {
    return true;
  }

  public boolean supportsDropColumn()
  {
    return true;
  }

  public boolean supportsAutoIncrement()
  {
    return true;
  }

  public boolean supportsBatch()
  {
    return true;
  }

  public boolean supportsSubqueries()
  {
    return true;
  }

  public boolean supportsOuterJoin()
  {
    return true;
  }

  public boolean supportsCompositeIndexes()
  {
    return true;
  }

  public boolean supportsNullInIndex()
  {
    return true;
  }

  public boolean isEmbeddedDatabase()
  {
    return false;
  }

  /**
   * Whether a value the engine cannot store (such as a date out of its range) becomes null
   * instead of an error.
   */
  public boolean isLenient()
  {
    return this.lenient;
  }

  public void setLenient(boolean lenient)
  {
    this.lenient = lenient;
  }

  /**
   * The flags the cache options may override (identity columns, returning keys).
   */
  public DialectFeatures getFeatures()
  {
    if (features == null)
    {
      features = new DialectFeatures(this.supportsAutoIncrement(), true);
    }

    return features;
  }

  public boolean supportsReturnKeys()
  {
    return getFeatures().isReturningKeysSupported();
  }

  /**
   * Seconds a command may run on this engine; 0 is no limit.
   */
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public boolean supportsTransactions()
  {
    return true;
  }

  public boolean supportsParameters()
  {
    return true;
  }

  public boolean supportsLimit()
  {
    return true;
  }

  /**
   * Standard SQL: the query followed by FETCH FIRST n ROWS ONLY.
   */
  public String applyLimit(String input, String limit)
    throws Exception
  {
    return input + " FETCH FIRST " + limit + " ROWS ONLY";
  }

  public boolean storesUpperCase()
  {
    return false;
  }

  public boolean storesLowerCase()
  {
    return false;
  }

  /**
   * Gets the driver specific dialect settings, method reads these objects once
   * then caches them.
   *
   * @return The dialects default settings.
   */
  public IdentifierQuoter getQuoter()
  {
    // Built lazily from the overridable getters on first use. Later changes to those values are
    // not seen unless setDialectSettings replaces the cache.
    if (dialectSettings == null)
    {
      dialectSettings = new IdentifierQuoter(
        this.getQuotePattern(),
        this.getParameterPrefix(),
        this.supportsSchemas(),
        this.supportsCatalogs(),
        this.supportsCommentOn(),
        this.storesUpperCase(),
        this.storesLowerCase());
    }

    return dialectSettings;
  }

  public void setDialectSettings(
    IdentifierQuoter settings)
  {
    this.dialectSettings = settings;
  }

  /**
   * Quotes table and column names for the statements the cache writes.
   */
  public IdentifierQuoter getEscaper()
  {
    return this.getQuoter();
  }

  public String quoteIdentifier(String name)
  {
    return this.getQuoter().quote(name);
  }

  public String getParameterPrefix()
  {
    return "@";
  }

  public void setReadOnly(boolean value)
  {
    this.readOnly = value;
  }

  public boolean isReadOnly()
  {
    return this.readOnly;
  }

  /**
   * Adjusts the table name to the case the engine stores, because metadata lookups match names
   * exactly. Throws NullPointerException on a null tableName.
   */
  public String[] getIndexes(
    Connection con, String tableName) throws SQLException
  {
    if (this.storesUpperCase())
    {
      tableName = tableName.toUpperCase();
    }
    else if (this.storesLowerCase())
    {
      tableName = tableName.toLowerCase();
    }

    DatabaseMetaData md = con.getMetaData();
    // Catalog and schema are null, so they do not narrow the search. The ResultSet is not closed
    // here.
    ResultSet tbl = md.getPrimaryKeys(null, null, tableName);

    List<String> output = new ArrayList<String>();

    while (tbl.next())
    {
      output.add(tbl.getString(SqlDialect.columnNameLabel));
    }

    return output.toArray(new String[0]);
  }
  
  public Object convertParameter(Object input, int type) throws SQLException
  {
    return input;
  }

  public int mapType(int input)
  {
    return input;
  }

  /**
   * The statement that renames a table.
   */
  public String convertValue(String name, String newName) throws Exception
  {
    IdentifierQuoter quoter = this.getQuoter();
    return "ALTER TABLE " + quoter.quote(name) + " RENAME TO " + quoter.quote(newName);
  }

  protected abstract SqlDialect newDialect();

  /**
   * Gets the driver specific "DriverManager" implementation for a given driver
   * signature.
   *
   * @param driverClassName JDBC signature for the driver of interest.
   * @return A new instance of the corresponding dialect, or null if the
   * driver is not known.
   */
  public static SqlDialect findByDriver(String driverClassName)
    throws SQLException
  {
    // Throws NullPointerException on a null name. Returns a fresh instance from the prototype, so
    // callers do not share state such as readOnly or cached settings.
    SqlDialect output = driversByName.get(driverClassName.toUpperCase());

    if (output != null)
    {
      output = output.newDialect();
    }

    return output;
  }

  public static SqlDialect create(DatabaseType databaseType)
  {
    // Unlike findByDriver, builds a new dialect directly. Unlisted types get GenericDialect rather
    // than null.
    switch (databaseType) {
      case Derby:
        return new DerbyDialect();

      case MySQL:
        return new BaseDriver();

      case PostgreSQL:
        return new PostgresDialect();

      case Oracle:
        return new OracleDialect();

      case SQLServer:
        return new SqlServerDialect();

      default:
        return new GenericDialect();
    }
  }

  public Connection connect(String connectionString) throws SQLException
  {
    if (connectionString == null || connectionString.length() <= 0)
    {
      throw new SqlStateException(
        ErrorFactory.format(
          "[{0}]: The connection string cannot be empty",
          new Object[] { this.getDialectName() }));
    }

    // Ensure the driver has been registered with the JDBC Service.
    try
    {
      // Loading the class runs the driver's static registration with DriverManager. Any failure is
      // rethrown with the driver class name and the cause's message.
      Class.forName(this.getDriverClassName()).newInstance();
    }
    catch (Exception ex)
    {
      throw new SqlStateException(
        ErrorFactory.format(
          "Unable to load the appropriate driver [{0}]. Details: {1}",
          new Object[] { this.getDriverClassName(), ex.getMessage() }));
    }

    return DriverManager.getConnection(connectionString);
  }

  public String format(ColumnInfo6 column) throws Exception
  {
    return column.toSql(this.getQuoter());
  }

  /**
   * The form the JDBC session calls.
   */
  public String formatValue(ColumnInfo6 source) throws Exception
  {
    return format(source);
  }
}
