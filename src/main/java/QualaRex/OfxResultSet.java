/*
 * Serves a forward-only, read-only JDBC result set over rows already held in memory, where each
 * row is a cached metadata object whose column values are strings. Index-based getters map the
 * index to a column name through the metadata and call the name-based getter; that getter checks
 * that next() has moved onto a row and hands the name to readColumn. readColumn resolves the name
 * through table aliases and internal column names, looks the value up in the current row, and may
 * replace it with a statement procedure value or constant. It also sets the flag that wasNull
 * reports. The to* helpers then convert the string, turning null or empty values into zero, false
 * or null. Cursor moves other than next, and all update calls, either do nothing or throw.
 */
package QualaRex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class OfxResultSet extends AbstractResultSet
  implements ResultSet
{
  /**
   * Returned by getStatement. It is separate from the inherited statement field, which readColumn,
   * close and isClosed use, and copy() does not carry it over.
   */
  public Statement owningStatement;
  /**
   * When true, readColumn looks the name up exactly as passed, skipping resolveColumnName, and it
   * also skips the procedure-value substitution.
   */
  protected boolean useRawColumnName = false;
  /**
   * Read once per instance from the ReportsGMTTime setting. It is passed as the GMT flag to the
   * pattern-based date parsing in toDate and toTimestamp.
   */
  private boolean reportsGmtTime = false;
  /**
   * One parser per result set, used by resolveNameWith for every date and timestamp conversion.
   */
  private DateFormatter resolver = new DateFormatter();

  /**
   * Reset and set on every readColumn call, so wasNull describes only the most recent read.
   * getObject reads a column twice, and the second read wins.
   */
  boolean lastValueNull = false;

  /**
   * Each new instance, including the one built by copy(), reads the GMT setting again from the
   * configuration.
   */
  public OfxResultSet()
  {
    this.reportsGmtTime = AppSettings.ConfigProperties.getBooleanOrDefault("ReportsGMTTime", false);
  }

  /**
   * Lower-cases the name before the lookup, so 'Amount' and 'AMOUNT' both hit the key 'amount';
   * only keys stored in lower case can match. It returns -1 when the index map is absent or the
   * name is unknown, and callers treat -1 as 'no metadata for this column'.
   */
  private int columnIndex(String columnName)
  {
    if (this.columnIndexes == null) {
      return -1;
    }
    Integer i = this.columnIndexes
      .get(columnName.toLowerCase());
    return i == null ? -1 : i.intValue();
  }

  /**
   * Forward-only: absolute positioning is refused by returning false, and the cursor is not moved.
   */
  public boolean absolute(int row)
    throws SQLException
  {
    return false;
  }

  /**
   * Ignored like beforeFirst; only next() moves the cursor.
   */
  public void afterLast()
    throws SQLException
  {
  }

  public void beforeFirst()
    throws SQLException
  {
  }

  public void cancelRowUpdates()
    throws SQLException
  {
  }

  public void clearWarnings()
    throws SQLException
  {
  }

  /**
   * Any getter called after close fails with the iterate-first error because currentRow is back at
   * -1.
   */
  @Override
  public void close()
    throws SQLException
  {
    // Detaches this set from its statement before the rows and metadata are dropped.
    if (this.statement != null) {
      this.statement.setStatement((AbstractResultSet)null);
    }
    this.currentRow = -1;
    this.metaData = null;
    this.rows = null;
  }

  public void deleteRow()
    throws SQLException
  {
  }

  /**
   * Unknown names give -1 here rather than an exception, since this passes columnIndex's result
   * straight through.
   */
  public int findColumn(String columnName)
    throws SQLException
  {
    return columnIndex(columnName);
  }

  public boolean first()
    throws SQLException
  {
    return false;
  }

  /**
   * Every getter for a type this set cannot produce throws instead of returning null.
   */
  public Array getArray(int i)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getArray(int i) is not supported."));
  }

  public Array getArray(String colName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getArray(String colName) is not supported."));
  }

  public InputStream getAsciiStream(int columnIndex)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getAsciiStream(int columnIndex) is not supported."));
  }

  public InputStream getAsciiStream(String columnName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getAsciiStream(String columnName) is not supported."));
  }

  /**
   * Same pattern for every index-based getter: the metadata turns the index into a column name,
   * and the name-based getter does the reading and the row check.
   */
  public BigDecimal getBigDecimal(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getBigDecimal(str);
  }

  public BigDecimal getBigDecimal(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // 255 is the value toBigDecimal treats as 'leave unscaled', so a column without metadata
      // keeps every digit that was parsed. A known column gets its metadata scale: with scale 2,
      // '3.14159' comes back as 3.14.
      int scale = 255;
      int columnIndex = columnIndex(columnName);
      if (columnIndex > -1)
      {
        scale = getMetaData().getScale(columnIndex);
      }
      Object obj = readColumn(columnName);
      return toBigDecimal(obj, scale);
    } catch (Exception ex) {
      // Any failure, including a parse or lookup error, is rewrapped with its message only.
      throw new SqlStateException(ex.getMessage());
    }
  }

  /**
   * The caller's scale is applied on top of the metadata scale already used by getBigDecimal(int).
   * With metadata scale 3 and caller scale 2, '2.3449' first becomes 2.345 and then 2.35 under
   * HALF_UP.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale)
    throws SQLException
  {
    BigDecimal bd = getBigDecimal(columnIndex);
    return bd.setScale(scale, RoundingMode.HALF_UP);
  }

  public BigDecimal getBigDecimal(String columnName, int scale)
    throws SQLException
  {
    // Same double rounding as the index overload, because the name overload also applies the
    // metadata scale first.
    BigDecimal bd = getBigDecimal(columnName);
    return bd.setScale(scale, RoundingMode.HALF_UP);
  }

  public InputStream getBinaryStream(int columnIndex)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getBinaryStream(int columnIndex) is not supported."));
  }

  public InputStream getBinaryStream(String columnName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getBinaryStream(String columnName) is not supported."));
  }

  public Blob getBlob(int i)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getBlob(int i) is not supported."));
  }

  public Blob getBlob(String colName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getBlob(String colName) is not supported."));
  }

  /**
   * Parsing goes through getBoolean(String), so the row check and error wrapping happen there.
   */
  public boolean getBoolean(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getBoolean(str);
  }

  public boolean getBoolean(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      Object obj = readColumn(columnName);
      // Missing or empty values read as false, and wasNull is true afterwards.
      if ((obj == null) || (obj.equals(""))) return false;
      return StringUtil.parseBoolean(obj.toString(), false);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public byte getByte(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getByte(str);
  }

  public byte getByte(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      Object obj = readColumn(columnName);
      // Empty becomes 0, and other text is parsed by StringUtil.parseByte with 0 passed as its
      // fallback.
      if ((obj == null) || (obj.equals(""))) return 0;
      return StringUtil.parseByte(obj.toString(), (byte)0);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public byte[] getBytes(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getBytes(str);
  }

  public byte[] getBytes(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      Object obj = readColumn(columnName);
      // toBytes makes one byte per character, so this is not a byte-array decoding of the column.
      return toBytes(obj);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getCharacterStream(int columnIndex) is not supported."));
  }

  public Reader getCharacterStream(String columnName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getCharacterStream(String columnName) is not supported."));
  }

  public Clob getClob(int i)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getClob(int i) is not supported."));
  }

  public Clob getClob(String colName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getClob(String colName) is not supported."));
  }

  /**
   * 1007 is ResultSet.CONCUR_READ_ONLY, which matches the update methods below doing nothing.
   */
  public int getConcurrency()
    throws SQLException
  {
    return 1007;
  }

  public String getCursorName()
    throws SQLException
  {
    throw new SqlStateException("getCursorName() is not supported.");
  }

  public Date getDate(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getDate(str);
  }

  public Date getDate(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // The string is parsed as a date by toDate, and an empty value becomes a null Date.
      return toDate(readColumn(columnName));
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public Date getDate(int columnIndex, Calendar cal)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getDate(str, cal);
  }

  /**
   * Same as getDate(String), but the parsed instant is also written into the caller's calendar.
   */
  public Date getDate(String columnName, Calendar cal)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      Object obj = readColumn(columnName);

      return toDateWithCalendar(obj, cal);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public double getDouble(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getDouble(str);
  }

  public double getDouble(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      int scale = 255;
      int columnIndex = columnIndex(columnName);
      if (columnIndex > -1)
      {
        scale = getMetaData().getScale(columnIndex);
      }
      return toDouble(readColumn(columnName), scale);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public int getFetchDirection()
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getFetchDirection() is not supported."));
  }

  public int getFetchSize()
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getFetchSize() is not supported."));
  }

  public float getFloat(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getFloat(str);
  }

  public float getFloat(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      int scale = 255;
      int columnIndex = columnIndex(columnName);
      if (columnIndex > -1)
      {
        scale = getMetaData().getScale(columnIndex);
      }
      return toFloat(readColumn(columnName), scale);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public int getInt(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getInt(str);
  }

  public int getInt(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // Empty values become 0 through toInt.
      return toInt(readColumn(columnName));
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public long getLong(int columnIndex)
    throws SQLException
  {
    // Same index-to-name step as the other getters, held in a local variable first.
    ColumnMetaData m = (ColumnMetaData)this.metaData;
    String str = m.getColumnName(columnIndex);

    return getLong(str);
  }

  public long getLong(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      return toLong(readColumn(columnName));
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public ResultSetMetaData getMetaData()
    throws SQLException
  {
    // The metadata is a ColumnMetaData; readColumn also casts the same object to ColumnMapper to
    // reach its table.
    return (ColumnMetaData)this.metaData;
  }

  public String getNString(int columnIndex)
    throws SQLException
  {
    // N-variants share the plain string path; values are already Java strings, so no
    // national-character conversion is needed.
    return getString(columnIndex);
  }

  public String getNString(String columnLabel)
    throws SQLException
  {
    return getString(columnLabel);
  }

  public Object getObject(int columnIndex)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }

    // Guarded separately here: a null current row gives null, whereas readColumn would return an
    // empty string for it.
    if ((this.metaData == null) || (this.rows == null) || (this.rows.get(this.currentRow) == null)) {
      return null;
    }

    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);
    Object obj = null;
    try
    {
      // The raw string is read first only so that a read failure surfaces here.
      // convertByColumnType then reads the column again through a typed getter.
      obj = readColumn(str);
    }
    catch (FunctionException ex)
    {
      throw new SqlStateException(ex.getMessage());
    }
    // The column's java.sql.Types code decides the returned class, as listed in
    // convertByColumnType.
    return convertByColumnType(obj, columnIndex);
  }

  public Object getObject(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    Object obj = null;
    // The raw read happens before the index check so that names with no metadata, such as
    // statement constants or procedure results, still resolve through readColumn.
    int columnIndex = columnIndex(columnName);
    try
    {
      obj = readColumn(columnName);
    }
    catch (FunctionException ex)
    {
      throw new SqlStateException(ex.getMessage());
    }
    if (columnIndex == -1) {
      // Without a known index there is no column type to convert by, so the raw string is
      // returned.
      return obj;
    }
    // Known columns go through the index path, which maps the index back to its metadata name and
    // reads again, typed.
    return getObject(columnIndex);
  }

  public Object getObject(int i, Map<String, Class<?>> map)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getObject(int i, Map<String, Class<?> map) is not supported."));
  }

  public Object getObject(String colName, Map<String, Class<?>> map)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getObject(String colName, Map<String, Class<?> map) is not supported."));
  }

  public Ref getRef(int i)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getRef(int i) is not supported."));
  }

  public Ref getRef(String colName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getRef(String colName) is not supported."));
  }

  /**
   * Converts the zero-based cursor to JDBC's one-based numbering: before the first next() this
   * gives 0, and on the first row it gives 1.
   */
  public int getRow()
    throws SQLException
  {
    return this.currentRow + 1;
  }

  public short getShort(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getShort(str);
  }

  public short getShort(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      return toShort(readColumn(columnName));
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public Statement getStatement()
    throws SQLException
  {
    // Returns the public owningStatement field, not the statement used for reads.
    return this.owningStatement;
  }

  public String getString(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getString(str);
  }

  public String getString(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // The string read is returned unchanged; an empty value comes back as an empty string with
      // wasNull set true.
      return readColumn(columnName);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  private String readColumn(String colName)
    throws FunctionException
  {
    // table stays null when the metadata lookup or cast below fails, because that exception is
    // swallowed.
    SelectStatement2 table = null;
    this.lastValueNull = false;
    boolean skipSubstitution = false;
    try
    {
      // Both the trial check and the alias rewrite further down read this table.
      table = ((ColumnMapper)getMetaData()).table;
      int columnIndex = columnIndex(colName);
      // Masking needs all five conditions: maxRows above trialRowLimit, a non-internal column,
      // type 12 (VARCHAR), and a display size of at least 17, the length of the mask text, so the
      // mask fits the column.
      if (columnIndex > -1)
      {
        int columnType = getMetaData().getColumnType(columnIndex);
        int columnDisplaySize = getMetaData().getColumnDisplaySize(columnIndex);
        boolean isInternal = ((ColumnMetaData)getMetaData()).isInternalColumn(columnIndex);
        // In trial mode, wide VARCHAR values past the row limit are masked
        if ((this.statement != null) && (this.statement.trialMode) && (this.maxRows > this.statement.trialRowLimit) && 
          (!isInternal) && (columnType == 12) && 
          (columnDisplaySize >= "N/A-Trial Version".length()))
        {
          return "N/A-Trial Version";
        }
      }
    }
    catch (Exception ex)
    {
    }
    // A null name becomes empty here. This form keeps the caller's spelling and is the key for
    // procedure and constant lookups.
    String uColName = colName == null ? "" : colName;

    String columnName = resolveColumnName(colName);
    // Raw mode bypasses resolveColumnName entirely.
    if (this.useRawColumnName) columnName = uColName;

    String tblName = null;
    int i;
    // Only the first dot splits the name, so 'a.b.c' gives table 'a' and column 'b.c'. If the
    // prefix matches an alias value, ignoring case, it is replaced by that entry's key. For
    // example, with an entry key 'orders' and value 'o', 'O.total' becomes 'orders.total'.
    if ((i = columnName.indexOf('.')) > -1)
    {
      tblName = columnName.substring(0, i);
      columnName = columnName.substring(i + 1);

      for (Map.Entry e : table.aliases.entrySet())
      {
        String val = (String)e.getValue();
        if (val.equalsIgnoreCase(tblName))
        {
          tblName = (String)e.getKey();
          break;
        }
      }
      columnName = tblName + "." + columnName;
    }
    String colValue = null;
    // The current row supplies every column value; a null entry is handled below.
    ColumnMetadata cache = this.rows.get(this.currentRow);

    if ((skipSubstitution) && (table != null) && (!table.tableName.startsWith("sys_")))
      columnName = uColName;
    // When UseInternalName is set, the first column of the table whose name matches, ignoring
    // case, and that has a non-empty InternalColumnName parameter has its internal name swapped
    // in. Lookup errors are ignored and the name stays as it was.
    if ((this.statement != null) && (table != null) && (!StringUtil.isNullOrEmpty(table.tableName)) && (AppSettings.ConfigProperties.getBoolean("UseInternalName")))
    {
      String table_name = table.tableName;
      try
      {
        for (ColumnMetadata d : this.statement.getColumns(table_name, MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA))
        {
          String name = ColumnUtils.getColumnName(d);
          if (columnName.toLowerCase().equals(name.toLowerCase()))
          {
            String internal = d.getParameter("InternalColumnName");
            if ((internal != null) && (internal.length() > 0))
            {
              columnName = internal;
              break;
            }
          }
        } } catch (Exception ex) {
      }
    }
    // The row stores values under this identifier form, so both storage modes below are looked up
    // by ccName.
    String ccName = StringUtil.toIdentifier(columnName, true);
    if (cache != null)
    {
      // A disabled cache holds values as named parameters. An enabled one keeps a name-to-position
      // map plus a value list.
      if (!cache.isEnabled())
      {
        colValue = cache.getParameter(ccName);
      }
      else {
        Vector v = cache.getList();
        Map m = cache.getMap();
        Object mi = m.get(ccName);
        // A position past the end of the list leaves colValue null. For example, map position 3
        // with a list of size 3 reads as null, and wasNull is then true.
        if ((mi != null) && (v.size() > ((Integer)mi).intValue()))
          colValue = (String)v.get(((Integer)mi).intValue());
      }
    }
    else
    {
      // A null row entry reads as "", so typed getters return their zero or null defaults.
      colValue = "";
    }
    IdentityValue iv = null;
    // A procedure registered on the statement under the caller's spelling of the name overrides
    // the stored value and is computed from the current row. This return, like the constant one
    // below, skips the null marking, so wasNull reports false.
    if (this.statement != null) iv = this.statement.getProcedure(uColName);
    if ((!this.useRawColumnName) && (iv != null) && ((!skipSubstitution) || ((iv.getFunction().name.equals("SCOPE_IDENTITY")) && (iv != null)))) {
      return iv.getValue(cache);
    }
    Token2 tk = null;
    // Checked only when no procedure matched; the constant's token text replaces the row value.
    if ((!skipSubstitution) && (this.statement != null) && ((tk = this.statement.getConstant(uColName)) != null))
      return tk.value;
    // A value missing from the row or empty marks null.
    if ((colValue == null) || (colValue.length() == 0)) this.lastValueNull = true;
    return colValue;
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    // Index form of getTime, with the same name mapping as the other getters.
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getTime(str);
  }

  public Time getTime(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String in_str = readColumn(columnName);
      // toTime drops any date part before the first 'T' and then needs hh:mm:ss text.
      return toTime(in_str);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public Time getTime(int columnIndex, Calendar cal)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getTime(str, cal);
  }

  public Time getTime(String columnName, Calendar cal)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      Object obj = readColumn(columnName);
      // The caller's calendar is set to the parsed time, and that calendar's instant is returned.
      return toTimeWithCalendar(obj, cal);
    } catch (Exception ex) {
      throw new SqlStateException(ex.getMessage());
    }
  }

  public Timestamp getTimestamp(int columnIndex)
    throws SQLException
  {
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getTimestamp(str);
  }

  public Timestamp getTimestamp(String columnName)
    throws SQLException
  {
    if (this.currentRow == -1) {
      throw new SqlStateException(ErrorFactory.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    }
    Object obj = null;
    try
    {
      obj = readColumn(columnName);
      // The stored string goes through the date resolver, so the accepted formats are whatever
      // DateFormatter parses.
      return toTimestamp(obj);
    } catch (Exception ex) {
      // The cause's message is replaced by the raw value. If readColumn itself failed, obj is
      // still null and the message reads 'Cannot parse null'.
      throw new SqlStateException("Cannot parse " + obj);
    }
  }

  private DateFormatter resolveName(String dateString) throws FunctionException
  {
    // Parses without the GMT flag, unlike toDate and toTimestamp, which pass reportsGmtTime.
    return resolveNameWith(dateString, false);
  }

  /**
   * Each pattern in the semicolon-split list is tried in order, the first one that parses wins,
   * and per-pattern errors are swallowed. If none succeeds, resolver.parseValue is used, and it
   * takes no GMT flag.
   */
  private DateFormatter resolveNameWith(String dateString, boolean useGMT) throws FunctionException {
    String[] formatPatterns = new String[0];
    DateFormatter result = null;

    if (!StringUtil.isNullOrEmpty(""))
    {
      formatPatterns = StringUtil.splitByChar("", true, ';');
    }

    for (String currentPattern : formatPatterns)
    {
      try
      {
        result = this.resolver.parseValueWithPatternList(dateString, currentPattern, useGMT);
        break;
      } catch (Exception e) {
      }
    }
    if (result == null)
      result = this.resolver.parseValue(dateString);
    return result;
  }

  public int getHoldability()
    throws SQLException
  {
    // Holdability is reported as unsupported rather than as a constant.
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal)
    throws SQLException
  {
    // Index form of the calendar timestamp getter.
    String str = ((ColumnMetaData)this.metaData).getColumnName(columnIndex);

    return getTimestamp(str, cal);
  }

  public Timestamp getTimestamp(String columnName, Calendar cal)
    throws SQLException
  {
    // Unlike getTimestamp(String), this does not check currentRow first. Any failure, including a
    // read before next(), surfaces as the 'Cannot parse' message.
    Object obj = null;
    try
    {
      obj = readColumn(columnName);
      return toTimestampWithCalendar(obj, cal);
    } catch (Exception ex) {
      throw new SqlStateException("Cannot parse " + obj);
    }
  }

  public int getType()
    throws SQLException
  {
    // 1003 is ResultSet.TYPE_FORWARD_ONLY, which matches next() being the only working cursor
    // move.
    return 1003;
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getURL(int columnIndex) is not supported."));
  }

  public URL getURL(String columnName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getURL(String columnName) is not supported."));
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getUnicodeStream(int columnIndex) is not supported."));
  }

  public InputStream getUnicodeStream(String columnName)
    throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("getUnicodeStream(String columnName) is not supported."));
  }

  public SQLWarning getWarnings()
    throws SQLException
  {
    // Returns a fresh, empty warning on every call rather than null; clearWarnings has nothing to
    // clear.
    return new SQLWarning();
  }

  public void insertRow()
    throws SQLException
  {
  }

  public boolean isAfterLast()
    throws SQLException
  {
    return false;
  }

  public boolean isBeforeFirst()
    throws SQLException
  {
    return false;
  }

  public boolean isClosed()
    throws SQLException
  {
    // With no statement attached (a metadata set) the set is closed once close() drops its rows.
    if (this.statement != null) {
      // A set attached to a statement reports closed only once that statement is no longer
      // connected; close() alone does not change it.
      return !this.statement.isConnected();
    }
    return this.rows == null;
  }

  public boolean isFirst()
    throws SQLException
  {
    return false;
  }

  public boolean isLast()
    throws SQLException
  {
    return false;
  }

  public boolean last()
    throws SQLException
  {
    return false;
  }

  public void moveToCurrentRow()
    throws SQLException
  {
  }

  public void moveToInsertRow()
    throws SQLException
  {
  }

  public boolean next()
    throws SQLException
  {
    // Moves while a further row exists. With 3 rows the calls return true for indexes 0, 1 and 2,
    // then false, and the cursor stays at 2, so the getters still read the last row.
    if (this.currentRow < this.rows.size() - 1) {
      this.currentRow += 1;
      return true;
    }
    return false;
  }

  @Override
  public boolean moveNext()
    throws Exception
  {
    // Lets AbstractResultSet's iteration drive the same cursor as JDBC's next().
    return next();
  }

  public boolean previous()
    throws SQLException
  {
    // Backward movement is refused, consistent with the forward-only type.
    return false;
  }

  public void refreshRow()
    throws SQLException
  {
  }

  public boolean relative(int rows)
    throws SQLException
  {
    return false;
  }

  public boolean rowDeleted()
    throws SQLException
  {
    return false;
  }

  public boolean rowInserted()
    throws SQLException
  {
    return false;
  }

  public boolean rowUpdated()
    throws SQLException
  {
    return false;
  }

  public void setFetchDirection(int direction)
    throws SQLException
  {
  }

  public void setFetchSize(int rows)
    throws SQLException
  {
  }

  public void updateArray(int columnIndex, Array x)
    throws SQLException
  {
  }

  public void updateArray(String columnName, Array x)
    throws SQLException
  {
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length)
    throws SQLException
  {
  }

  public void updateAsciiStream(String columnName, InputStream x, int length)
    throws SQLException
  {
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x)
    throws SQLException
  {
  }

  public void updateBigDecimal(String columnName, BigDecimal x)
    throws SQLException
  {
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length)
    throws SQLException
  {
  }

  public void updateBinaryStream(String columnName, InputStream x, int length)
    throws SQLException
  {
  }

  public void updateBlob(int columnIndex, Blob x)
    throws SQLException
  {
  }

  public void updateBlob(String columnName, Blob x)
    throws SQLException
  {
  }

  public void updateBoolean(int columnIndex, boolean x)
    throws SQLException
  {
  }

  public void updateBoolean(String columnName, boolean x)
    throws SQLException
  {
  }

  public void updateByte(int columnIndex, byte x)
    throws SQLException
  {
  }

  public void updateByte(String columnName, byte x)
    throws SQLException
  {
  }

  public void updateBytes(int columnIndex, byte[] x)
    throws SQLException
  {
  }

  public void updateBytes(String columnName, byte[] x)
    throws SQLException
  {
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length)
    throws SQLException
  {
  }

  public void updateCharacterStream(String columnName, Reader reader, int length)
    throws SQLException
  {
  }

  public void updateClob(int columnIndex, Clob x)
    throws SQLException
  {
  }

  public void updateClob(String columnName, Clob x)
    throws SQLException
  {
  }

  public void updateDate(int columnIndex, Date x)
    throws SQLException
  {
  }

  public void updateDate(String columnName, Date x)
    throws SQLException
  {
  }

  public void updateDouble(int columnIndex, double x)
    throws SQLException
  {
  }

  public void updateDouble(String columnName, double x)
    throws SQLException
  {
  }

  public void updateFloat(int columnIndex, float x)
    throws SQLException
  {
  }

  public void updateFloat(String columnName, float x)
    throws SQLException
  {
  }

  public void updateInt(int columnIndex, int x)
    throws SQLException
  {
  }

  public void updateInt(String columnName, int x)
    throws SQLException
  {
  }

  public void updateLong(int columnIndex, long x)
    throws SQLException
  {
  }

  public void updateLong(String columnName, long x)
    throws SQLException
  {
  }

  public void updateNull(int columnIndex)
    throws SQLException
  {
  }

  public void updateNull(String columnName)
    throws SQLException
  {
  }

  public void updateObject(int columnIndex, Object x)
    throws SQLException
  {
  }

  public void updateObject(String columnName, Object x)
    throws SQLException
  {
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength)
    throws SQLException
  {
  }

  public void updateObject(String columnName, Object x, int scaleOrLength)
    throws SQLException
  {
  }

  public void updateRef(int columnIndex, Ref x)
    throws SQLException
  {
  }

  public void updateRef(String columnName, Ref x)
    throws SQLException
  {
  }

  public void updateRow()
    throws SQLException
  {
  }

  public void updateShort(int columnIndex, short x)
    throws SQLException
  {
  }

  public void updateShort(String columnName, short x)
    throws SQLException
  {
  }

  public void updateString(int columnIndex, String x)
    throws SQLException
  {
  }

  public void updateString(String columnName, String x)
    throws SQLException
  {
  }

  public void updateTime(int columnIndex, Time x)
    throws SQLException
  {
  }

  public void updateTime(String columnName, Time x)
    throws SQLException
  {
  }

  public void updateTimestamp(int columnIndex, Timestamp x)
    throws SQLException
  {
  }

  public void updateTimestamp(String columnName, Timestamp x)
    throws SQLException
  {
  }

  public boolean wasNull()
    throws SQLException
  {
    // Reflects only the last readColumn call. Empty and missing values count as null, but
    // procedure and constant results do not.
    return this.lastValueNull;
  }

  protected ResultSet copy()
  {
    // The new set gets the same rows, metadata and statement references, so rows are shared, not
    // copied. It reads its own GMT setting, and owningStatement and useRawColumnName are not
    // carried over.
    OfxResultSet rs = new OfxResultSet();
    rs.rows = this.rows;
    rs.metaData = this.metaData;
    rs.statement = this.statement;
    return rs;
  }

  protected BigDecimal toBigDecimal(Object obj, int scale) throws Exception
  {
    // Empty becomes ZERO, not null, so callers cannot tell empty from zero without wasNull.
    if ((obj == null) || (obj.equals("")))
      return BigDecimal.ZERO;
    BigDecimal d = StringUtil.parseBigDecimal(obj.toString(), BigDecimal.ZERO);
    // Rounds only when a real scale was given: '1.005' with scale 2 gives 1.01 under HALF_UP.
    if (scale != 255)
      d = d.setScale(scale, RoundingMode.HALF_UP);
    return d;
  }

  protected byte[] toBytes(Object obj) throws Exception
  {
    // Empty or missing values give null rather than an empty array.
    if ((obj == null) || (obj.equals(""))) {
      return null;
    }
    String temp = obj.toString();
    byte[] newObj = new byte[temp.length()];
    for (int i = 0; i < newObj.length; i++)
    {
      // Each character is parsed as a decimal number, so '127' gives {1, 2, 7}. Any non-digit
      // character, such as 'a' or '-', throws NumberFormatException, which getBytes rewraps.
      newObj[i] = Byte.valueOf(temp.substring(i, i + 1));
    }
    return newObj;
  }

  protected Date toDate(Object obj) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    // Parsed with the GMT flag from the settings. The Date keeps the full millisecond instant,
    // including any time of day.
    java.sql.Timestamp tstamp = new java.sql.Timestamp(resolveNameWith(obj.toString(), this.reportsGmtTime).getDate().getTime());
    return new Date(tstamp.getTime());
  }

  protected Date toDateWithCalendar(Object obj, Calendar cal) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    // Writes the parsed instant into the caller's calendar, which is changed as a side effect. The
    // result is the same instant, read back from the calendar.
    cal.setTimeInMillis(toDate(obj).getTime());
    return new Date(cal.getTime().getTime());
  }

  protected double toDouble(Object obj, int scale) throws Exception
  {
    if ((obj == null) || (obj.equals("")))
      return 0.0D;
    Double d = StringUtil.parseDouble(obj.toString(), 0.0D);
    if (scale == 255) {
      return d.doubleValue();
    }
    // Going through Double.toString rounds the decimal digits as printed: '2.675' with scale 2
    // gives 2.68, whereas new BigDecimal(2.675) would round down to 2.67 because of its binary
    // value.
    return new BigDecimal(Double.toString(d.doubleValue())).setScale(scale, RoundingMode.HALF_UP).doubleValue();
  }

  protected float toFloat(Object obj, int scale) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return 0.0F;
    float f = StringUtil.parseFloat(obj.toString(), 0.0F);
    // Float.toString gives the shortest decimal form, so '1.005' with scale 2 rounds to 1.01
    // instead of following the float's binary value.
    BigDecimal b = new BigDecimal(Float.toString(f));
    b = b.setScale(scale, RoundingMode.HALF_UP);
    return b.floatValue();
  }

  protected int toInt(Object obj) throws Exception
  {
    // Empty becomes 0; other text goes to StringUtil.parseInt with 0 as its fallback.
    if ((obj == null) || (obj.equals("")))
      return 0;
    return StringUtil.parseInt(obj.toString(), 0);
  }

  protected long toLong(Object obj) throws Exception
  {
    // Same empty-to-zero rule as toInt, using the long parser.
    if ((obj == null) || (obj.equals("")))
      return 0L;
    return StringUtil.parseLong(obj.toString(), 0L);
  }

  /**
   * Re-reads the column through the typed getter that matches its java.sql.Types code, so
   * getObject returns, for example, Integer for type 4 and Timestamp for type 93; a null or empty
   * raw value reads as null rather than becoming a zero.
   */
  protected Object convertByColumnType(Object obj, int columnIndex) throws SQLException
  {
    // Checked before the switch so that no typed getter turns an empty value into 0 or false.
    if ((obj == null) || (obj.equals(""))) return null;
    Object newObj = null;
    switch (((ColumnMetaData)this.metaData).getColumnType(columnIndex))
    {
    case -6:
      newObj = Byte.valueOf(getByte(columnIndex));
      break;
    case -5:
      newObj = Long.valueOf(getLong(columnIndex));
      break;
    case 16:
      newObj = Boolean.valueOf(getBoolean(columnIndex));
      break;
    // Type 0 (NULL) always yields null.
    case 0:
      newObj = null;
      break;
    case 6:
      newObj = Float.valueOf(getFloat(columnIndex));
      break;
    // DOUBLE, NUMERIC and DECIMAL (8, 2, 3) all come back as Double, using the metadata scale in
    // getDouble.
    case 8:
    case 2:
    case 3:
      newObj = Double.valueOf(getDouble(columnIndex));
      break;
    case 4:
      newObj = Integer.valueOf(getInt(columnIndex));
      break;
    case 5:
      newObj = Short.valueOf(getShort(columnIndex));
      break;
    case 93:
      newObj = getTimestamp(columnIndex);
      break;
    case 92:
      newObj = getTime(columnIndex);
      break;
    case 91:
      newObj = getDate(columnIndex);
      break;
    // Other types, for example VARCHAR (12), return the raw string read earlier.
    default:
      newObj = obj;
      break;
    }
    return newObj;
  }

  protected short toShort(Object obj) throws Exception
  {
    // Empty becomes 0; other text goes to StringUtil.parseShort with 0 as its fallback.
    if ((obj == null) || (obj.equals("")))
      return 0;
    return StringUtil.parseShort(obj.toString(), (short)0);
  }

  protected Time toTime(Object obj) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    String timeString = obj.toString();int i = -1;
    // Keeps only the text after the first 'T', so a date-time string like 'xxxxTl0:15:30' style
    // ISO input yields '10:15:30'. Time.valueOf then needs exactly hh:mm:ss and throws
    // IllegalArgumentException otherwise.
    if ((i = timeString.indexOf('T')) > -1)
      timeString = timeString.substring(i + 1);
    return Time.valueOf(timeString);
  }

  protected Time toTimeWithCalendar(Object obj, Calendar cal)
    throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    // Unlike toTime, this does not strip a date part, so the value must already be plain hh:mm:ss
    // text.
    cal.setTimeInMillis(Time.valueOf(obj.toString()).getTime());
    return new Time(cal.getTime().getTime());
  }

  protected Timestamp toTimestamp(Object obj) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    // Same resolver and GMT flag as toDate, but the result keeps the full instant as a Timestamp.
    return new Timestamp(resolveNameWith(obj.toString(), this.reportsGmtTime).getDate().getTime());
  }

  protected Timestamp toTimestampWithCalendar(Object obj, Calendar cal) throws Exception
  {
    if ((obj == null) || (obj.equals(""))) return null;

    // As in toDateWithCalendar, the caller's calendar is set to the parsed instant and read back.
    cal.setTimeInMillis(toTimestamp(obj).getTime());
    return new Timestamp(cal.getTime().getTime());
  }

  // JDBC 4 members: this result set supports none of them.

  public Reader getNCharacterStream(String columnLabel) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public NClob getNClob(String columnLabel) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public NClob getNClob(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  /**
   * Typed getObject is not supported, so callers must use the untyped getObject and cast the
   * result.
   */
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public RowId getRowId(String columnLabel) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public RowId getRowId(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Reports unsupported by throwing, instead of answering false.
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
  {
    // The long-length and no-length update overloads throw, while the older int-length ones above
    // silently do nothing.
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  /**
   * The NClob overloads throw like the other JDBC 4 update methods.
   */
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNClob(int columnIndex, NClob nClob) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNString(String columnLabel, String nString) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateNString(int columnIndex, String nString) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
  {
    // SQLXML updates are rejected like every other write on this read-only set.
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }

  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
  {
    throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
  }
}
