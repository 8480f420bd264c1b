/*
 * Builds a Statement on a BaseConnection2 through JdbcStatement and defines its closed and pooling
 * answers; unwrap, isWrapperFor and setPoolable refuse with SqlStateException.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.ErrorFactory;
import QualaRex.BaseConnection2;
import QualaRex.JdbcStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class JDBC4OFXStatement extends JdbcStatement implements Statement {
  public JDBC4OFXStatement(BaseConnection2 connection) throws SQLException {
    super(connection);
  }

  @Override
  public void setPoolable(boolean b) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public boolean isClosed() throws SQLException {
    // conn is inherited; a statement with no connection, or whose connection reports not
    // connected, counts as closed.
    if (conn != null) {
      return !conn.isConnected();
    }
    return true;
  }

  /**
   * Always false, matching setPoolable, which refuses any change.
   */
  @Override
  public boolean isPoolable() throws SQLException {
    return false;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }
}
