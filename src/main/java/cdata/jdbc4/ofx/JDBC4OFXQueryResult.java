/*
 * Supplies a ListResultSet-backed result set through three constructors, each of which forwards
 * its arguments unchanged to the matching ListResultSet constructor and adds no state of its own.
 * Two forms take the row list, a Hashtable of row lists keyed by String, a ColumnInfo6 and an
 * OfxConnection, and one of those also takes a caseSensitive flag; the third takes two row lists
 * and the connection. The overridden members below do no work: each throws SqlStateException with
 * the same message before touching the rows, the cache or the cursor.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.OfxConnection;
import QualaRex.ErrorFactory;
import QualaRex.ColumnMetadata;
import QualaRex.ColumnInfo6;
import QualaRex.ListResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Hashtable;
import java.util.List;

/**
 * JDBC 4 result set over an in-memory list of ColumnMetadata rows. Row access comes from
 * ListResultSet; this class adds the JDBC 4 members as refusals.
 */
public class JDBC4OFXQueryResult extends ListResultSet implements ResultSet {
  /**
   * Forwards all five arguments in order to ListResultSet; caseSensitive is not read here, so this
   * class attaches no meaning to it. Declares throws Exception, so callers handle any checked
   * failure raised by the parent.
   */
  public JDBC4OFXQueryResult(List<ColumnMetadata> data, Hashtable<String, List<ColumnMetadata>> cache, ColumnInfo6 columns, OfxConnection edi, boolean caseSensitive) throws Exception {
    super(data, cache, columns, edi, caseSensitive);
  }

  /**
   * Same as the form above without caseSensitive, leaving that choice to the four-argument
   * ListResultSet constructor.
   */
  public JDBC4OFXQueryResult(List<ColumnMetadata> data, Hashtable<String, List<ColumnMetadata>> cache, ColumnInfo6 columns, OfxConnection edi) throws Exception {
    super(data, cache, columns, edi);
  }

  /**
   * This form takes a second ColumnMetadata list in place of the cache and ColumnInfo6; both lists
   * and the connection are passed on as given, with no null check here.
   */
  public JDBC4OFXQueryResult(List<ColumnMetadata> data, List<ColumnMetadata> returnedData, OfxConnection edi) throws Exception {
    super(data, returnedData, edi);
  }

  /**
   * Refused before any row or column is consulted, so the outcome is the same for index 1, for 0
   * and for an index past the last column.
   */
  @Override
  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * As with the index form, the label is never looked up, so a null or unknown label gives the
   * feature refusal rather than a missing-column error.
   */
  @Override
  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * Row-id updates throw without touching the current row, so its values in the list stay as they
   * were.
   */
  @Override
  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * NString updates are refused for any value, null and empty strings included.
   */
  @Override
  public void updateNString(int columnIndex, String nString) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNString(String columnLabel, String nString) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * NClob writes from an NClob object throw in both the index and the label form; the Reader-based
   * NClob overloads below are refused as well.
   */
  @Override
  public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * NClob reads throw as well, so no NClob is ever built from a ColumnMetadata row here.
   */
  @Override
  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * SQLXML reads and the updateSQLXML pair below all throw, so no SQLXML object is produced or
   * consumed by this class.
   */
  @Override
  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * getNCharacterStream throws rather than wrapping the column value in a Reader, and does so even
   * when that value is null.
   */
  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * length is ignored; 0, a negative number and Long.MAX_VALUE all reach the same throw.
   */
  @Override
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * The length-taking ASCII, binary and character stream updates, by index and by label, never
   * read from or close the given stream; closing it stays the caller's job.
   */
  @Override
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * Blob, Clob and NClob updates with a length throw in both forms; nothing is written to the
   * in-memory rows.
   */
  @Override
  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * From here the overloads omit the length but are refused identically, so dropping the length
   * argument does not make streaming updates available.
   */
  @Override
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * Blob and Clob stream updates without a length throw too; the InputStream or Reader passed in
   * is left unread.
   */
  @Override
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * unwrap never hands back this object or the ListResultSet it extends; every call throws,
   * whatever iface is.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * isWrapperFor also throws instead of answering true or false, so generic code that calls it to
   * test support must catch the exception.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }
}
