package QualaRex;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;

/**
 * Base JDBC connection that delegates its work to an internal connection.
 */
public abstract class BaseConnection2 implements java.sql.Connection
{
    /**
     * Holds no entries in the code shown here.
     */
    private Properties properties = new Properties();

    /**
     * Every connection-level operation that reaches the data source goes through this object, so
     * it must not be null.
     */
    public OfxConnection internalConnection;
    /**
     * Starts at TRANSACTION_NONE and changes only when setTransactionIsolation runs with
     * SupportTransaction enabled.
     */
    private int isolationLevel = Connection.TRANSACTION_NONE;

    public BaseConnection2(OfxConnection conn)
    {
        internalConnection = conn;
    }

    /**
     * Closes the internal connection when this object is collected. Any failure is swallowed so
     * that super.finalize() still runs.
     */
    protected void finalize() throws Throwable
    {
        try{ close();} catch(Exception e){};
        super.finalize();
    }

    /**
     * Helper method for checking cursor parameters.
     * Only TYPE_FORWARD_ONLY, CONCUR_READ_ONLY and CLOSE_CURSORS_AT_COMMIT are accepted.
     *
     * @param rs_type      The ResultSetType.
     * @param rs_concur    The ResultSet concurrency.
     * @param rs_holdability  The ResultSet holdability.
     * @exception SQLException if any of the parameters is not supported
     */
    protected void validateCursorParams(int rs_type, int rs_concur, int rs_holdability) throws SQLException
    {
        // All three checks must pass. The first unsupported value throws, and the later checks are
        // not run.
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY)
            throw new SqlStateException(
                    "This driver only supports TYPE_FORWARD_ONLY cursors.");
        if (rs_concur != ResultSet.CONCUR_READ_ONLY)
            throw new SqlStateException(
                    "This driver only supports CONCUR_READ_ONLY cursors.");
        if (rs_holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw new SqlStateException(
                    "This driver only supports closing cursors at commit.");

    }

    /**
     * Create a statement with the default cursor properties.
     */
    public Statement createStatement() throws SQLException
    {
        // These defaults are the only combination validateCursorParams accepts, so this overload
        // matches what the driver can serve.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Create a statement with desired cursor properties.
     *
     * @param rs_type         The ResultSetType.
     * @param rs_concur       The ResultSet concurrency.
     * @return The Statement.
     * @exception SQLException if a database access error occurs or this method is called on a closed connection
     */
    public Statement createStatement(int rs_type, int rs_concur) throws SQLException
    {
        // Holdability is fixed to CLOSE_CURSORS_AT_COMMIT, the only value this driver accepts.
        return createStatement(rs_type,rs_concur,java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Return the default Catalog name for this Connection.
     */
        public String getCatalog() throws SQLException
        {
                // This is a fixed value. setCatalog does not change it.
                return "Acme";
        }

    /**
     * Return read-only status for this connection.
     */
    public boolean isReadOnly() throws SQLException
    {
        // This is always true, whatever value was passed to setReadOnly.
        return true;
    }

    /**
     * Clear the warnings related to a Connection.
     * Note: This is a no-op.
     */
    public void clearWarnings() throws SQLException
    {
    }

    /**
     * Close the connection.
     */
    public void close() throws SQLException
    {
        // Any failure from the internal connection is rethrown as SqlStateException, keeping only
        // its message, so callers see a SQLException.
        try {
            internalConnection.closeConnection();
        }
        catch ( Exception e ) {
            throw new SqlStateException(e.getMessage());
        }
    }

    /**
     * Commit the current transaction.
     * Note: Only done when transactions are supported, otherwise a no-op.
     */
        public void commit() throws SQLException
        {
                // The try block below is the body of this if. With SupportTransaction off, or
                // missing (default false), commit does nothing.
                if ( AppSettings.ConfigProperties.getBooleanOrDefault("SupportTransaction", false) )

                try {
            internalConnection.commitTransaction();
        }
        catch ( Exception e ) {
            throw new SqlStateException(e.getMessage());
        }

    }

    /**
     * Get auto commit setting for current connection.
     * Note: Always true when transactions are not supported.
     */
    public boolean getAutoCommit() throws SQLException
    {
        // The internal auto-commit state is consulted only when transactions are supported.
        if ( AppSettings.ConfigProperties.getBooleanOrDefault("SupportTransaction", false) )
        {
            try {
                return internalConnection.getAutoCommit();
            }
            catch  ( Exception e ) {
                throw new SqlStateException(e.getMessage());
            }
        }
        // Without transaction support, every statement is treated as committed on its own.
        return true;

    }

    /**
     * Get cursor holdability of current connection.
     */
    public int getHoldability() throws SQLException
    {
        // This matches the only holdability that validateCursorParams accepts. setHoldability does
        // not change it.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Get the transaction isolation level.
     */
    public int getTransactionIsolation() throws SQLException
    {
        return isolationLevel;
    }

    /**
     * Get the type map for this connection.
     * Note: This will throw a SQLException as it is not supported.
     */
    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException
    {
        // Callers must not rely on a type map. setTypeMap accepts a map but does not store it.
        throw new SqlStateException("getTypeMap() is not supported.");
    }

    /**
     * Get first SQLWarning that occurred on this connection since it was opened.
     * Note: An empty SQLWarning is returned.
     */
    public java.sql.SQLWarning getWarnings() throws SQLException
    {
        // A new, empty warning is returned on each call, never null. clearWarnings therefore has
        // nothing to reset.
        return new SQLWarning();
    }

    /**
     * Check if the connection is closed.
     * Note: We always assume that a connection is open at present.
     */
    public boolean isClosed() throws SQLException
    {
        // This stays false even after close().
        return false;
    }

    /**
      * Get native SQL statement.
         */
    public String nativeSQL(String sql) throws SQLException
    {
        // The SQL is passed through unchanged. No dialect translation happens here.
        return sql;
    }

    /**
     * Get a CallableStatement.
         * Note: The cursor options are ignored.
     */
    public CallableStatement prepareCall(String sql, int rs_type, int rs_concur) throws SQLException
    {
        // rs_type and rs_concur are not validated, so unsupported cursor options are accepted
        // silently.
        return  prepareCall(sql);

    }

    /**
     * Get a CallableStatement.
         * Note: The cursor options are ignored.
     */
    public CallableStatement prepareCall(String sql, int rs_type, int rs_concur, int rs_holdability) throws SQLException
    {
        // Holdability is dropped along with the other cursor options.
        return  prepareCall(sql);
    }

    /**
     * Get a PreparedStatement from the Connection.
     */
    public PreparedStatement prepareStatement(String sql, int i) throws SQLException
    {
        return  prepareStatement(sql);
    }

    /**
     * Get a PreparedStatement from the Connection.
     */
    public PreparedStatement prepareStatement(String sql, int[] i) throws SQLException
    {
        // The column indexes are ignored.
        return  prepareStatement(sql);
    }

    /**
     * Get a PreparedStatement from the Connection.
     */
    public PreparedStatement prepareStatement(String sql, String[] s) throws SQLException
    {
        // The column names are ignored.
        return  prepareStatement(sql);
    }

    /**
     * Get a PreparedStatement from the Connection optionally specifying cursor options.
     */
    public java.sql.PreparedStatement prepareStatement(String sql, int rs_type, int rs_concur) throws SQLException
    {
        // The cursor options are not passed to validateCursorParams, unlike on the createStatement
        // path.
        return  prepareStatement(sql);
    }

    /**
     * Get a PreparedStatement from the Connection optionally specifying cursor options.
     */
    public java.sql.PreparedStatement prepareStatement(String sql, int rs_type, int rs_concur, int rs_holdability) throws SQLException
    {
        // Holdability is ignored here as well.
        return  prepareStatement(sql);

    }


    /**
     * Release a Savepoint.
     * Note: Does nothing.
     */
        public void releaseSavepoint(Savepoint savepoint) throws SQLException
        {
        }

    /**
     * Rollback the transaction.
     * Note: Only done when transactions are supported, otherwise a no-op.
     */
        public void rollback() throws SQLException
        {
                // The try block is the body of this if, so rollback does nothing without
                // SupportTransaction.
                if ( AppSettings.ConfigProperties.getBooleanOrDefault("SupportTransaction", false) )
        try {  internalConnection.rollbackTransaction();
        }
        catch (   Exception  e ) {
            throw new SqlStateException(e.getMessage());
        }
    }

    /**
     * Rollback to a Savepoint.
     * Note: A no-op.
     */
    public void rollback(java.sql.Savepoint savepoint) throws SQLException
    {
    }


    /**
     * Set the auto commit setting for this connection.
     * Note: Only applied when transactions are supported.
     *
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // The try block is the body of this if. Without transaction support the request is
        // dropped, and getAutoCommit keeps returning true.
        if ( AppSettings.ConfigProperties.getBooleanOrDefault("SupportTransaction", false) )
        try {
            internalConnection.setAutoCommit ( autoCommit );
        }
        catch (   Exception  e ) {
            throw new SqlStateException(e.getMessage());
        }
    }

    /**
     * Set the catalog name for this connection.
     * Note: Not supported; a no-op.
     */
    public void setCatalog(String catalog) throws SQLException
    {
    }

    /**
     * Holdability cannot be changed, and getHoldability always returns CLOSE_CURSORS_AT_COMMIT.
     */
    public void setHoldability(int holdability) throws SQLException
    {
    }

    /**
     * Set the read-only status for this connection.
     * Note: Read-only is currently not supported.
     */
        public void setReadOnly(boolean b) throws SQLException
        {
    }

    /**
     * Set a Savepoint.
     * Note: Will throw a SQLException as this is not supported.
        */
    public Savepoint setSavepoint() throws SQLException
    {
        // Savepoints are unsupported, so releaseSavepoint and rollback(Savepoint) never receive
        // one created here.
        throw new SqlStateException("This operation is not supported.");

    }

    /**
     * Set a Savepoint.
     * Note: Will throw a SQLException as this is not supported.
     */
    public Savepoint setSavepoint(String name) throws SQLException
    {
        // Named savepoints are rejected the same way as unnamed ones.
        throw new SqlStateException("This operation is not supported.");

    }

    /**
     * Set the isolation level for transactions processed by this connection.
     * Note: Only applied when transactions are supported.
     */
    public void setTransactionIsolation(int level) throws SQLException
    {
        // The level is stored only inside this branch. Without transaction support,
        // getTransactionIsolation keeps returning TRANSACTION_NONE.
        if ( AppSettings.ConfigProperties.getBooleanOrDefault("SupportTransaction", false) ) {
            // Record the requested level so that getTransactionIsolation() returns it.
            isolationLevel = level;

            try {
                // Translate the JDBC level into the internal connection's level code.
                int iLevel = -1;
                // The switch reads the field that was just stored, so a failure below still leaves
                // the new level recorded.
                switch (isolationLevel) {
                    case Connection.TRANSACTION_READ_COMMITTED:
                        iLevel = 4096;
                        break;
                    case Connection.TRANSACTION_READ_UNCOMMITTED:
                        iLevel = 256;
                        break;
                    case Connection.TRANSACTION_REPEATABLE_READ:
                        iLevel = 65536;
                        break;
                    case Connection.TRANSACTION_SERIALIZABLE:
                        iLevel = 1048576;
                        break;
                    // Any other value, including TRANSACTION_NONE, is passed on as -1.
                    default:
                        break;

                }
                // The translated code is sent even when it is -1.
                internalConnection.setIsolationLevel(iLevel);

            } catch (Exception e) {
                throw new SqlStateException(e.getMessage());
            }
        }
    }

    /**
     * Set the type map for this connection.
     * Note: A noop.
     */
    public void setTypeMap(java.util.Map<String,Class<?>> map)  throws SQLException
    {
    }


    /**
     * Failures from the internal connection are rethrown as SqlStateException, keeping only the
     * message.
     */
    public void testConnection() throws SQLException
    {
        try{
            internalConnection.testConnection();
        }
        catch ( Exception e ) {
            throw new SqlStateException(e.getMessage());
        }
    }

}
