/*
 * Maps generic column types, identifier quoting, driver choice and capability flags onto one SQL
 * dialect, reached through the JDBC-ODBC bridge driver. Callers query it as a SqlDialect. Most
 * methods return fixed strings or flags. The few with logic size string columns, reject early
 * timestamps in bound parameters, hand column SQL to ColumnSqlBuilder and read index names from
 * JDBC metadata.
 */
package QualaRex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class AccessDialect extends SqlDialect {
    /**
     * Returned by getDriverClassName as the JDBC driver class for this dialect.
     */
    public static final String DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";

    /**
     * Method getDoubleType
     *
     *
     */
    @Override
    public String getDoubleType() {
        return "DOUBLE";
    }

    /**
     * Method getDateTimeType
     *
     *
     */
    @Override
    public String getDateTimeType() {
        return "DATETIME";
    }

    /**
     * Method getDecimalType
     *
     *
     * @param precision
     * @param scale
     */
    @Override
    public String getDecimalType(int precision, int scale) {
        // Precision and scale are ignored, so every decimal column, whether (10,2) or (18,4),
        // becomes CURRENCY.
        return "CURRENCY";
    }

    /**
     * Method getMaxPrecision
     *
     *
     */
    @Override
    protected int getMaxPrecision() {
        return 31;
    }

    /**
     * Method getFloatType
     *
     *
     */
    @Override
    public String getFloatType() {
        return "DOUBLE";
    }

    /**
     * Method getLongType
     *
     *
     */
    @Override
    public String getLongType() {
        return "LONG";
    }

    /**
     * Method getIntegerType
     *
     *
     */
    @Override
    public String getIntegerType() {
        // Integers and longs share the same LONG type.
        return "LONG";
    }

    /**
     * Method getBooleanType
     *
     *
     */
    @Override
    public String getBooleanType() {
        return "BIT";
    }

    /**
     * Method getStringType
     *
     *
     * @param len
     */
    @Override
    public String getStringType(int len) {
        // Lengths above 255 become LONGTEXT, so 300 gives LONGTEXT while 255 gives VARCHAR(255).
        // Zero or negative lengths go into VARCHAR unchanged.
        if( len > 255 )
        return "LONGTEXT";
        else
        return "VARCHAR("+len+")";
    }

    /**
     * Method getTimestampType
     *
     *
     */
    @Override
    public String getTimestampType() {
        return "DATETIME";
    }
	 /**
     * Method getDriverClassName
     *
     *
     */
    @Override
    public String getDriverClassName() {
        return DRIVER_CLASS;
    }

    /**
     * Method getQuotePattern
     *
     *
     */
    @Override
    public String getQuotePattern() {
        // Identifiers are wrapped in square brackets, with the name filling the %s slot, so Order
        // Date becomes [Order Date].
        return "[%s]";
    }

    /**
     * Method newDialect
     *
     *
     */
    @Override
    protected SqlDialect newDialect() {
        // Hands the base class a fresh instance of this same dialect.
        return new AccessDialect();
    }

    /**
     * Method convertParameter
     *
     *
     * @param t
     * @param type
     * @throws SQLException
     */
    @Override
    public Object convertParameter(Object t, int type) throws SQLException {
        // Only timestamps are checked. Any other value, null included, is returned as given.
        if( t instanceof java.sql.Timestamp ) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            // Clearing first means the year read below comes only from the timestamp's instant, in
            // the default time zone.
            c.clear();
            c.setTimeInMillis(((java.sql.Timestamp) t).getTime());
            // Years before 1753 are out of range. In lenient mode the parameter becomes null;
            // otherwise a SqlStateException is thrown.
            if( c.get(c.YEAR) < 1753 ) {
                if( isLenient() )
                return null;
                else
                throw new SqlStateException(ErrorFactory.format( "Value [{0}] does not fall within the expected range,", new Object[]{"value.ToString()"}));
            }
        }
        return t;
    }
    
    /**
     * Method supportsSubqueries
     *
     *
     */
    @Override
    public boolean supportsSubqueries() {
        // Capability answers are fixed: no subqueries, composite indexes allowed, and nulls not
        // allowed in indexed columns.
        return false;
    }

    /**
     * Method supportsCompositeIndexes
     *
     *
     */
    @Override
    public boolean supportsCompositeIndexes() {
        return true;
    }

    /**
     * Method supportsNullInIndex
     *
     *
     */
    @Override
    public boolean supportsNullInIndex() {
        return false;
    }

    /**
     * Method convertValue
     *
     *
     * @param table
     * @param column
     * @throws Exception
     */
    @Override
    public String convertValue(String table, String column)
    throws Exception {
        // Renaming a table is not supported; this always throws.
        throw ErrorCodes.createException( 404 );
    }

    /**
     * Method format
     *
     *
     * @param col
     * @throws Exception
     */
    @Override
    public String format( ColumnInfo6 col)
    throws Exception {
        // Column SQL is built by ColumnSqlBuilder with this dialect's quoter.
        return  ColumnSqlBuilder.build(col, getQuoter());
    }

    /**
     * Method getIndexes
     *
     *
     * @param connection
     * @param table
     * @throws SQLException
     */
    @Override
    public String[] getIndexes( Connection connection, String table)
    throws SQLException {
        List names = new ArrayList();
        ResultSet rs = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // column 9 is INDEX_NAME
            rs = metaData.getIndexInfo(null, null, table, false, true );
            while( rs.next() ) {
                // JDBC reports table-statistics rows with a null INDEX_NAME, so those rows are
                // skipped.
                String name = rs.getString( 9 );
                if( name != null ) {
                    names.add( name );
                }
            }
        }
        finally {
            // A failure to close is swallowed, so it cannot replace the result or an exception
            // raised by the query.
            try {
                if( rs != null ) {
                    rs.close();
                }
            }
            catch( Exception e ) {
            }
        }
        // There is one entry per metadata row and no deduplication, so an index over two columns
        // yields its name twice.
        return (String[])names.toArray( new String[ 0 ] );
    }
}
