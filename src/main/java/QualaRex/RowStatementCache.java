/*
 * Keeps one prepared statement each for insert, update, delete and select on the session's table,
 * building the SQL the first time each is requested from the metadata of the ResultSet passed in.
 * Each later request reuses that statement, clears its parameters and refills the shared values
 * list from the current row in the column order recorded for it. Because all four share one values
 * list, each request overwrites what the previous one left. close releases the statements, after
 * which the next request rebuilds the SQL as well.
 */
package QualaRex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class RowStatementCache {

  private String insertSql;
  private String updateSql;
  private String deleteSql;
  private String selectSql;

  private PreparedStatement insertStatement;
  private PreparedStatement updateStatement;
  private PreparedStatement deleteStatement;
  private PreparedStatement selectStatement;

  /**
   * One-based ResultSet column indexes in placeholder order for each statement; bindValues walks
   * them to fill values.
   */
  private List<Integer> insertColumns;
  private List<Integer> updateColumns;
  private List<Integer> deleteColumns;
  private List<Integer> selectColumns;

  /**
   * Single list reused by every statement; it holds only the most recent bindValues result.
   */
  private List<ColumnValue> values;
  private TableMetadata session;
  private JdbcSession dialect;
  /**
   * One-element array so buildUpdateSql can set the flag through its parameter; true once the
   * update SQL had to become a SELECT because every column is a key.
   */
  private boolean[] reselectRequired;

  /**
   * Column names already warned about, so the truncation warning is logged at most once per column
   * for this cache; the stored number is the length that triggered it.
   */
  private Hashtable<String, Integer> truncationWarned = new Hashtable<String, Integer>();

  public RowStatementCache(TableMetadata session) {
    this.session = session;
    this.dialect = session.getConnection();
    this.values = new ArrayList<ColumnValue>();
    this.reselectRequired = new boolean[1];
  }

  public void close() throws Exception {
    if (insertStatement != null) insertStatement.close();
    if (updateStatement != null) updateStatement.close();
    if (deleteStatement != null) deleteStatement.close();
    if (selectStatement != null) selectStatement.close();
    insertStatement = updateStatement = deleteStatement = selectStatement = null;
  }

  public boolean needsReselect() {
    return reselectRequired[0];
  }

  /**
   * Replaces values with one ColumnValue per index in columns, in that order, taking type and
   * value from the current row of rows.
   */
  private void bindValues(ResultSet rows, List<Integer> columns) throws Exception {
    values.clear();

    Object columnValue;
    for (int i = 0; i < columns.size(); i++) {
      int col = columns.get(i).intValue();
      int type = ResultSetColumns.getColumnType(rows, col);
      columnValue = ResultSetColumns.getColumnValue(rows, col);

      // VARCHAR values longer than the column size are reported and, if enabled, truncated.
      if (type == Types.VARCHAR && columnValue != null && dialect.getSettings().isCheckColumnSize()) {
        // The display size is the limit: a 14-character value in a 10-wide column is cut to its
        // first 10 characters when truncation is enabled.
        int maxSize = ResultSetColumns.getColumnDisplaySize(rows, col);
        if (columnValue.toString().length() > maxSize) {
          if (session.getOptions().isTruncateOversized()) {
            String columnName = ResultSetColumns.getColumnName(rows, col);
            if (!truncationWarned.containsKey(columnName)) {
              session.log("Warning: The size of data for the column '" + columnName + "' with size '" + columnValue.toString().length() + "' is too large for this column and will be truncated.'", 3);
              truncationWarned.put(columnName, columnValue.toString().length());
            }
            columnValue = columnValue.toString().substring(0, maxSize);
          }
          else {

            // Without truncation the full value is kept and this warning is logged for every
            // oversized row, not once per column.
            session.log("Warning: The size of data for the column '" + ResultSetColumns.getColumnName(rows, col) + "' with size '" + columnValue.toString().length() + "' is too large for this column and may be truncated.'", 3);
          }
        }
      }

      values.add(new ColumnValue(type, columnValue));
    }
  }

  public String getInsertSql() {
    return insertSql;
  }

  public String getUpdateSql() {
    return updateSql;
  }

  public String getDeleteSql() {
    return deleteSql;
  }

  public String getSelectSql() {
    return selectSql;
  }

  /**
   * The SQL is fixed by the first ResultSet passed in; later calls reuse it even if a different
   * ResultSet is given.
   */
  public PreparedStatement getInsertStatement(ResultSet rows) throws Exception {
    if (insertStatement == null) {
      insertColumns = new ArrayList<Integer>();
      insertSql = buildInsertSql(rows, insertColumns);
      insertStatement = dialect.createStatement(insertSql, true);
    }

    // Cleared before rebinding so parameters from the previous row do not remain on the reused
    // statement.
    insertStatement.clearParameters();
    bindValues(rows, insertColumns);

    return insertStatement;
  }

  public PreparedStatement getUpdateStatement(ResultSet rows) throws Exception {
    if (updateStatement == null) {
      updateColumns = new ArrayList<Integer>();
      updateSql = buildUpdateSql(rows, updateColumns, reselectRequired);
      updateStatement = dialect.createStatement(updateSql, true);
    }

    updateStatement.clearParameters();
    bindValues(rows,  updateColumns);

    return updateStatement;
  }

  public PreparedStatement getDeleteStatement(ResultSet rows) throws Exception {
    if (deleteStatement == null) {
      deleteColumns = new ArrayList<Integer>();
      deleteSql = buildDeleteSql(rows, deleteColumns);
      deleteStatement = dialect.createStatement(deleteSql, true);
    }

    deleteStatement.clearParameters();
    bindValues(rows, deleteColumns);

    return deleteStatement;
  }

  /**
   * Returns null when the row has no primary-key columns; since selectStatement then stays null,
   * each later call rebuilds the SQL and returns null again.
   */
  public PreparedStatement getSelectStatement(ResultSet rows) throws Exception {
    if (selectStatement == null) {
      selectColumns = new ArrayList<Integer>();
      selectSql = buildSelectSql(rows, selectColumns);
      if (selectSql != null) selectStatement = dialect.createStatement(selectSql, true);
    }

    if (selectStatement != null) {
      selectStatement.clearParameters();
      bindValues(rows,  selectColumns);
    }

    return selectStatement;
  }

  /**
   * True when the delete SQL is a SELECT, which is then run as a query.
   */
  public boolean isDeleteQuery() {
    // False until getDeleteStatement has built deleteSql.
    return deleteSql != null && deleteSql.trim().toUpperCase().startsWith("SELECT");
  }

  public List<ColumnValue> getValues() {
    return values;
  }

  /**
   * With key columns id and code this yields SELECT * FROM t WHERE id=? AND code=?, names quoted
   * by the dialect; no key columns gives null.
   */
  private String buildSelectSql(ResultSet rows, List<Integer> columns) throws Exception {
    int colCount = ResultSetColumns.getColumnCount(rows);

    for (int i = 1; i <= colCount; i++) {
      if (ResultSetColumns.isPrimaryKeyColumn(session, rows, i)) columns.add(i);
    }

    if (columns.size() <= 0) return null;

    StringBuffer sql = new StringBuffer();

    dialect.initQuoting();

    sql.append("SELECT * FROM ").append(dialect.quoteIdentifier(session.getTableName())).append(" WHERE ");

    ArrayList vals = new ArrayList();

    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) sql.append(" AND ");
      sql.append(dialect.quoteIdentifier(ResultSetColumns.getColumnName(rows, columns.get(i).intValue()))).append("=").append("?");
    }

    return sql.toString();
  }

  /**
   * Non-key columns fill the SET list and are recorded first, then key columns for the WHERE
   * clause, so placeholders and columns agree. Example: id (key), name, qty gives UPDATE t SET
   * name = ?, qty = ? WHERE id = ? with columns [2, 3, 1].
   */
  private String buildUpdateSql(ResultSet rows, List<Integer> columns, boolean[] reselect) throws Exception {

    StringBuilder sql = new StringBuilder();
    reselect[0]  =false;

    sql.append("UPDATE ").append(dialect.quoteIdentifier(session.getTableName())).append(" SET ");

    boolean first = true;
    List<Integer> keyColumns = new ArrayList<Integer>();

    int colCount = ResultSetColumns.getColumnCount(rows);

    for (int i = 1; i <= colCount; i++) {

      if (ResultSetColumns.isPrimaryKeyColumn(session, rows, i)) {
        keyColumns.add(i);
      }
      else {
        if (!first) sql.append(", ");
        sql.append(dialect.quoteIdentifier(ResultSetColumns.getColumnName(rows, i))).append(" = ?");
        columns.add(i);
        first = false;
      }
    }

    if (keyColumns.size() <= 0) throw ErrorFactory.create("QueryException", "Primary keys are required to update cached rows.");
    // Every column is a key, so there is nothing to SET; the text is replaced by a SELECT on the
    // keys and reselect is raised.
    if (first) {
      reselect[0] = true;
      sql.setLength(0);
      sql.append("SELECT * FROM ");
      sql.append(dialect.quoteIdentifier(session.getTableName()));
    }
    first = true;

    sql.append(" WHERE ");
    for (int i = 0; i < keyColumns.size(); i++) {
      if (!first) sql.append(" AND ");
      Integer column = keyColumns.get(i);
      sql.append(dialect.quoteIdentifier(ResultSetColumns.getColumnName(rows, column.intValue()))).append(" = ?");
      columns.add(column);
      first = false;
    }
    return sql.toString();
  }

  /**
   * Lists every column with one placeholder each, in ResultSet order; columns a, b, c give INSERT
   * INTO t (a, b, c) VALUES (?, ?, ?) with columns [1, 2, 3].
   */
  private String buildInsertSql(ResultSet rows, List<Integer> columns) throws Exception {
    int colCount = ResultSetColumns.getColumnCount(rows);
    StringBuilder sql = new StringBuilder();

    dialect.initQuoting();

    sql.append("INSERT INTO ")
      .append(dialect.quoteIdentifier(session.getTableName()))
      .append(" (");

    for (int i = 1; i <= colCount; i++) {
      if (i > 1) sql.append(", ");
      sql.append(dialect.quoteIdentifier(ResultSetColumns.getColumnName(rows, i)));
    }

    sql.append(") VALUES (");
    for (int i = 1; i <= colCount; i++) {
      if (i > 1) sql.append(", ");
      sql.append("?");
      columns.add(i);
    }
    sql.append(")");

    return sql.toString();
  }

  private String buildDeleteSql(ResultSet rows, List<Integer> columns) throws Exception {
    int colCount = ResultSetColumns.getColumnCount(rows);
    StringBuilder sql = new StringBuilder();

    dialect.initQuoting();

    sql.append("DELETE FROM ")
      .append(dialect.quoteIdentifier(session.getTableName()))
      .append(" WHERE ");

    boolean first = true;

    TableColumnMapper map = session.table;
    // When the session's table mapper has a provider with a data source, every column joins the
    // WHERE clause, not only the keys.
    boolean deleteSupported = (map != null && map.getProvider() != null && map.getProvider().getDataSource() != null);

    for (int i = 1; i <= colCount; i++) {
      if (ResultSetColumns.isPrimaryKeyColumn(session, rows, i) || deleteSupported) {
        if (!first) sql.append(" AND ");
        sql.append(dialect.quoteIdentifier(ResultSetColumns.getColumnName(rows, i)))
          .append(" = ")
          .append("?");
        columns.add(i);
        first = false;
      }
    }

    // No column matched, so there would be no condition; this is refused with the same message
    // used for updates.
    if (first) throw ErrorFactory.create("QueryException", "Primary keys are required to update cached rows.");

    return sql.toString();
  }
}
