package QualaRex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement with a single result. Batches, cancel, limits and timeouts do nothing.
 */
public class JdbcStatement implements Statement {
  public final OfxConnection conn;
  String sqlText = null;
  protected CacheQueryExecutor executor;
  protected ResultSet currentResult;
  private BaseConnection2 connectionRef;

  public JdbcStatement(BaseConnection2 parent) {
      this.conn = parent.internalConnection;
      this.connectionRef = parent;

      // Create queries executor using the given connection
      this.executor = new CacheQueryExecutor(this.conn);
      // Set a query class instance to be used within the executor
      QueryExecutor engine = new QueryExecutor();
      engine.setSession(this.conn);
      this.executor.queryEngine = engine;
  }

  /**
   * Reset query parameter values.
   *
   * @throws SQLException
   */
  protected void clearParameters()
          throws SQLException {
      executor.getParameters().clear();
  }

  /**
   * While the executor is busy, statements are wrapped, not parsed, and the select checks are
   * skipped.
   */
  protected boolean isSelectOnly() {
      return executor.isBusy();
  }

  public boolean execute(String param) throws SQLException {
      currentResult = executeParsed(
              parseStatement(param)
      );
      // false when there is no result set
      if (currentResult == null) {
          return false;
      }
      return true;
  }

  /**
   * Return the previously saved result set.
   *
   * @return ResultSet The current result set, or null
   * @throws SQLException
   */
  public ResultSet getResultSet() throws SQLException {
      return currentResult;
  }

  public ResultSet executeQuery(String query)
          throws SQLException {
      ColumnInfo6 parser = parseStatement(query);
      // Reject statements that are neither a query nor a call
      if (isStrict() && parser.getSelectClause() == null && parser.getProcedureCall() == null
              && !executor.isBusy()) {
          String message = ErrorFactory.localize(
                  "executeQuery only accepts the SELECT statement. Use executeUpdate instead.");
          throw new SqlStateException(message);
      }
      return executeParsed(parser);
  }

  protected ColumnInfo6 parseStatement(String param)
          throws SQLException {
      sqlText = param;

      ColumnInfo6 statement = ColumnInfo6.wrap(param);
      if (!executor.isBusy()) {
          try {
              statement = ColumnInfo6.parse(param);
          } catch (Exception ex) {
              // Parse errors only propagate in strict mode
              if (isStrict()) {
                  throw new SqlStateException(ex.getMessage());
              }
          }
      }

      return statement;
  }

  /**
   * Whether statements are validated strictly.
   *
   * @return boolean
   */
  private boolean isStrict() {
      return !conn.isOffline()
              && !conn.isQueryPassthrough();
  }

  /**
   * @param statement parsed statement
   * @return ResultSet
   * @throws SQLException
   */
  protected ResultSet executeParsed(ColumnInfo6 statement) throws SQLException {
      try {
          currentResult = (OfxResultSet) executor.execute(statement);

          // An empty result means no result set
          if (currentResult instanceof EmptyResultSet) {
              currentResult = null;
          }
          if (currentResult != null) {
              // Link the result set to this statement
              ((OfxResultSet)currentResult).owningStatement = this;
          }
      } catch (Exception ex) {
          SqlStateException ce = new SqlStateException(
                      ex.getMessage());
          throw ce;
      }
      return currentResult;
  }

  /**
   * @param query The SQL to execute.
   * @return An interger that represents the number of items to be impacted.
   * @throws SQLException
   */
  public int executeUpdate(String query)
          throws SQLException {
      sqlText = query;
      ColumnInfo6 statement = null;
      try {
          if (executor.isBusy()) {
              String message = ErrorFactory.localize(
                      "executeUpdate does not accept SELECT statements. Use executeQuery instead.");
              throw new SqlStateException(message);
          }
          statement = ColumnInfo6.parse(query);
          if (statement.getSelectClause() != null) {
              String message = ErrorFactory.localize(
                      "executeUpdate does not accept SELECT statements. Use executeQuery instead.");
              throw new SqlStateException(message);
          }
          // Perfrom executions and returns counter as an integer.
          executor.execute(statement);

          return executor.context.getCounter();
      } catch (Exception ex) {
          throw new SqlStateException(ex.getMessage());
      }
  }

  public int getUpdateCount() throws SQLException {
      // The executor is set in the constructor, so -1 is reached only if it was later cleared.
      if (executor != null) {
          return executor.context.getCounter();
      }
      return -1;
  }

  public Connection getConnection() throws SQLException {
      return connectionRef;
  }

  public int getResultSetHoldability() throws SQLException {
      return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * Not implemented option
   *
   * @param ts String
   * @throws SQLException
   */
  public void addBatch(String ts) throws SQLException {
  }

  public void cancel() throws SQLException {
  }

  public void clearBatch() throws SQLException {
  }

  public void clearWarnings() throws SQLException {
  }

  /**
   * Closes and clears the current ResultSet object. The instance remains reusable.
   *
   * @throws SQLException
   */
  public void close() throws SQLException {
      if (currentResult != null) {
          currentResult.close();
      }
      currentResult = null;
  }

  /**
   * The autoGeneratedKeys flag is ignored.
   *
   * @param param String
   * @param autoGeneratedKeys int
   * @return boolean
   * @throws SQLException
   */
  public boolean execute(String param, int autoGeneratedKeys) throws
          SQLException {
      return execute(param);
  }

  public boolean execute(String param, int[] columnIndexes) throws SQLException {
      return execute(param);
  }

  public boolean execute(String param, String[] columnNames) throws SQLException {
      return execute(param);
  }

  public int[] executeBatch() throws SQLException {
      String message =
              "This operation is not supported.";
      throw new SqlStateException(message);
  }

  public int executeUpdate(String sq, int autoGeneratedKeys) throws SQLException {
      return executeUpdate(sq);
  }

  public int executeUpdate(String sq, int[] columnIndexes) throws SQLException {
      return executeUpdate(sq);
  }

  public int executeUpdate(String sq, String[] columnNames) throws SQLException {
      return executeUpdate(sq);
  }

  public int getFetchDirection() throws SQLException {
      return 0;
  }

  public int getFetchSize() throws SQLException {
      return 0;
  }

  public ResultSet getGeneratedKeys() throws SQLException {
      return conn.getKeyResultSet();
  }

  public int getMaxFieldSize() throws SQLException {
      return 0;
  }

  public int getMaxRows() throws SQLException {
      return 0;
  }

  /**
   * Determines whether a new result exists
   *
   * @return boolean True if there is a new result, false in the opposite case.
   * @throws SQLException
   */
  public boolean getMoreResults()
          throws SQLException {
      return getMoreResults(-1);
  }

  /**
   * Closes the current result but keeps the reference. It resets the counter to -1 and always
   * returns false.
   */
  public boolean getMoreResults(int i) throws SQLException {
      // Close the current result
      if (currentResult != null) {
          currentResult.close();
      }
      // Reset the update count
      conn.setCounter( -1);

      // Clear the connection's stored results
      conn.clearLastResults();

      // Only a single result is supported
      return false;
  }

  public int getQueryTimeout() throws SQLException {
      return 0;
  }

  public int getResultSetConcurrency() throws SQLException {
      return ResultSet.CONCUR_READ_ONLY;
  }

  /**
   * Retrieve the ResultSet type
   *
   * @return The result set type TYPE_FORWARD_ONLY
   * @throws SQLException
   */
  public int getResultSetType() throws SQLException {
      return ResultSet.TYPE_FORWARD_ONLY;
  }

  /**
   * Returns a new empty warning on every call, never null.
   */
  public SQLWarning getWarnings() throws SQLException {
      return new SQLWarning();
  }

  public void setCursorName(String sq) throws SQLException {
  }

  public void setEscapeProcessing(boolean value) throws SQLException {
  }

  public void setFetchDirection(int direction) throws SQLException {
  }

  public void setFetchSize(int rows) throws SQLException {
  }

  public void setMaxFieldSize(int max) throws SQLException {
  }

  public void setMaxRows(int max) throws SQLException {
  }

  public void setQueryTimeout(int timeout) throws SQLException {
  }

  /**
   * Returns the connection's last result.
   *
   * @return ResultSet
   * @throws SQLException
   */
  public ResultSet getLastResult() throws SQLException {
      return conn.getResultSet();
  }

  // JDBC 4 members: this statement supports none of them.

  public void closeOnCompletion() throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public boolean isCloseOnCompletion() throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public boolean isClosed() throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public boolean isPoolable() throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void setPoolable(boolean poolable) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }
}
