package cdata.jdbc.ofx;

import QualaRex.BaseConnection2;
import QualaRex.JdbcFactory;
import QualaRex.OfxConnection;
import QualaRex.SqlStateException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executor;

/**
 * The JDBC connection of the driver: statements come from JdbcFactory over the internal connection;
 * the JDBC 4 subclass adds the rest.
 */
public abstract class OFXConnection extends BaseConnection2 {

    public OFXConnection(OfxConnection internalConnection) {
        super(internalConnection);
    }

    /**
     * Create a statement; only the cursor options validateCursorParams accepts are served.
     */
    public Statement createStatement(int rs_type, int rs_concur, int rs_holdability) throws SQLException {
        validateCursorParams(rs_type, rs_concur, rs_holdability);
        return JdbcFactory.createStatement(this);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return JdbcFactory.createPreparedStatement(sql, this);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return JdbcFactory.createCallableStatement(sql, this);
    }

    /**
     * The schema the tables are listed under.
     */
    public String getSchema() throws SQLException {
        return internalConnection.getSchemaName();
    }

    /**
     * Note: Not supported; a no-op, as setCatalog.
     */
    public void setSchema(String schema) throws SQLException {
    }

    /**
     * The network timeout is the internal connection's Timeout property, in seconds.
     */
    public int getNetworkTimeout() throws SQLException {
        return internalConnection.getTimeout() * 1000;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        internalConnection.setTimeout(milliseconds / 1000);
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) throw new SqlStateException("An executor is required.");
        executor.execute(new Runnable() {
            public void run() {
                try { close(); } catch (SQLException e) { }
            }
        });
    }
}
