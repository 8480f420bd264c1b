/*
 * Hands an AbstractResultSet, two ThrowingConsumer callbacks and an OfxConnection to
 * BaseProxyResultSet, and answers the JDBC 4 ResultSet members declared here by refusing them. The
 * constructor passes its four arguments straight to the parent, so row reading and cursor movement
 * happen in inherited code. Each method declared here ignores its arguments and throws
 * SqlStateException built from the same message, so none of them reads or changes row state.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.OfxConnection;
import QualaRex.ErrorFactory;
import QualaRex.ThrowingConsumer;
import QualaRex.BaseProxyResultSet;
import QualaRex.AbstractResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class JDBC4OFXProxyResultSet extends BaseProxyResultSet implements ResultSet {
  /**
   * Declares throws Exception, so callers must handle any checked failure from the parent
   * constructor, not only SQLException; no argument is checked here, so a null reaches the parent
   * as given.
   */
  public JDBC4OFXProxyResultSet(AbstractResultSet proxyRC, ThrowingConsumer processor, ThrowingConsumer steps, OfxConnection connection) throws Exception {
    super(proxyRC, processor, steps, connection);
  }

  /**
   * No column lookup happens before the throw, so an out-of-range index such as 0 or -1 gets the
   * same refusal as a valid one, not a column error.
   */
  @Override
  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * The label form behaves exactly like the index form: an unknown or null label still produces
   * the feature refusal, and letter case in the label never matters here.
   */
  @Override
  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * Row-id writes are refused along with reads; nothing is stored, so no pending change is left on
   * the current row.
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
   * National-character string updates are refused whatever the value; a null or empty nString
   * still throws the same exception.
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
   * This overload takes an NClob object; the Reader overloads further down are refused the same
   * way, so no form of NClob writing is available here.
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
   * Reading is refused too, so NClob columns can't be fetched through this getter by index or by
   * label.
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
   * SQLXML reads throw before any cursor or column check, so calling this on a closed result set
   * or before the first row gives the feature refusal rather than a state error.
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

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * The length argument is never read, so a negative value or one as large as Long.MAX_VALUE is
   * not rejected on its own; the refusal comes first.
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
   * Length-taking stream updates (ASCII, binary and character, by index and by label) throw
   * without reading or closing the supplied stream, so the caller keeps ownership and must close
   * it.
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
   * Blob and Clob writes with a length are refused in both the index and the label form, just like
   * the stream updates above.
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
   * The length-free overloads from here on mirror the length-taking ones above and throw the same
   * way; no data is read from the Reader or InputStream.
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
   * unwrap never returns this object, even when iface is ResultSet or BaseProxyResultSet; any call
   * throws.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }

  /**
   * isWrapperFor throws rather than returning false, so code that probes with it before calling
   * unwrap must catch the exception.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
  }
}
