/*
 * Serves JDBC column metadata from a fixed ColumnInfo4 array. Name, class name, type, type name
 * and size come from the array entry, while catalog, schema, table, scale, nullability and the
 * writable and searchable flags are constants. Every method that reads the array goes through
 * getColumn, which turns the 1-based JDBC index into an array slot and rejects indexes out of
 * range, so all lookups share one bounds rule. The constructors pass the array to the parent and
 * also keep it here for those lookups.
 */
package QualaRex;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

class ColumnMetaData2 extends ColumnMetaData {
  /**
   * Every constructor replaces this default, so the lookups below read exactly the array that was
   * passed in.
   */
  private ColumnInfo4[] columns = new ColumnInfo4[0];

  public ColumnMetaData2(ColumnInfo4[] columns) {
    super(columns, null);
    this.columns = columns;
  }

  public ColumnMetaData2(
    ColumnInfo4[] columns,
    Hashtable<String, List<ColumnMetadata>> varsTable,
    SelectStatement Statement,
    OfxConnection connection) {
    super(columns, null);
    this.columns = columns;
  }

  public ColumnMetaData2(
    ColumnInfo4[] columns,
    List<ColumnMetadata> rows,
    OfxConnection connection) throws FunctionException {
    // This constructor also keeps the column array for the 1-based column lookups.
    super(columns, rows, connection);
    this.columns = columns;
  }

  @Override
  public int getColumnCount() throws SQLException {
    // Valid column indexes run from 1 to this count.
    return columns.length;
  }

  @Override
  public String getColumnName(int columnIndex) throws SQLException {
    return getColumn(columnIndex).name;
  }

  @Override
  public String getCatalogName(int columnIndex) throws SQLException {
    return "";
  }

  @Override
  public String getColumnClassName(int columnIndex) throws SQLException {
    return getColumn(columnIndex).getClassName();
  }

  @Override
  public int getColumnDisplaySize(int columnIndex) throws SQLException {
    return getColumn(columnIndex).size;
  }

  @Override
  public String getColumnLabel(int columnIndex) throws SQLException {
    // The label is the column name, since no separate alias is stored.
    return getColumnName(columnIndex);
  }

  @Override
  public int getColumnType(int columnIndex) throws SQLException {
    return getColumn(columnIndex).type;
  }

  @Override
  public String getColumnTypeName(int columnIndex) throws SQLException {
    return getColumn(columnIndex).getTypeName();
  }

  @Override
  public int getPrecision(int columnIndex) throws SQLException {
    // Precision reuses the size field that display size also returns, and scale is always 0.
    return getColumn(columnIndex).size;
  }

  @Override
  public int getScale(int columnIndex) throws SQLException {
    return 0;
  }

  @Override
  public String getSchemaName(int columnIndex) throws SQLException {
    return "";
  }

  @Override
  public String getTableName(int columnIndex) throws SQLException {
    return "";
  }

  @Override
  public boolean isAutoIncrement(int columnIndex) throws SQLException {
    return false;
  }

  @Override
  public boolean isCaseSensitive(int columnIndex) throws SQLException {
    // Character types report true and numeric and date/time types report false; any type not
    // listed, such as BOOLEAN or VARBINARY, falls through to true.
    switch(getColumn(columnIndex).type) {
      case Types.VARCHAR:
      case Types.CHAR:
      case Types.LONGVARCHAR:
        return true;
      case Types.BIT:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return false;
    }
    return true;
  }

  @Override
  public boolean isCurrency(int columnIndex) throws SQLException {
    return false;
  }

  @Override
  public boolean isDefinitelyWritable(int columnIndex) throws SQLException {
    return false;
  }

  @Override
  public int isNullable(int columnIndex) throws SQLException {
    return columnNullable;
  }

  @Override
  public boolean isReadOnly(int columnIndex) throws SQLException {
    return false;
  }

  @Override
  public boolean isSearchable(int columnIndex) throws SQLException {
    return true;
  }

  @Override
  public boolean isSigned(int columnIndex) throws SQLException {
    // Only the listed numeric types, DECIMAL included, report signed; every other type, listed or
    // not, yields false.
    switch(getColumn(columnIndex).type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DECIMAL:
      case Types.DOUBLE:
        return true;
      case Types.VARCHAR:
      case Types.CHAR:
        return false;
      case Types.VARBINARY:
        return false;
      case Types.BOOLEAN:
        return false;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return false;
    }
    return false;
  }

  @Override
  public boolean isWritable(int columnIndex) throws SQLException {
    return true;
  }

  /**
   * Maps the 1-based JDBC index to the 0-based array. With three columns, index 1 reads columns[0]
   * and index 3 reads columns[2], while 0 or 4 throws SqlStateException naming the index.
   */
  private ColumnInfo4 getColumn(int colIndex) throws SQLException {
    if((colIndex < 1) || (colIndex > columns.length)) {
      throw new SqlStateException(ErrorFactory.format("Invalid column index [{0}]", colIndex));
    }

    return columns[colIndex - 1];
  }

}
