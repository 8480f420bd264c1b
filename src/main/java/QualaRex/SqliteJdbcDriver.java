package QualaRex;

/** Dialect for SQLite through the org.sqlite.JDBC driver.
*/
class SqliteJdbcDriver extends SqliteDialect
{
    /**
     * The driver class name for the SQLite JDBC driver.
     */
    public static final String DRIVER_CLASS2 = "org.sqlite.JDBC";

    public SqliteJdbcDriver()
    {
    }

    /** Retrieves the class name of the vendor provided JDBC driver.
    */
    @Override
    public String getDriverClassName()
    {
        return DRIVER_CLASS2;
    }

    @Override
    protected SqlDialect newDialect()
    {
       return new SqliteJdbcDriver();
    }
}
