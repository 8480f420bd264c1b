/*
 * A JDBC 4 callable statement for stored procedures, built on StoredProcCallableStatement from SQL
 * text and a connection. Its closed state comes from the connection's status, and it always
 * reports itself as not poolable. It refuses row ids, national characters, SQLXML, large objects,
 * character and byte streams, setPoolable and the wrapper interface. Every one of those methods
 * throws SqlStateException with "Feature is not supported.". Parameter binding and execution that
 * are not declared here are left to the base class.
 */
package cdata.jdbc4.ofx;

import QualaRex.BaseConnection2;
import QualaRex.ErrorFactory;
import QualaRex.SqlStateException;
import QualaRex.StoredProcCallableStatement;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * Only the constructor, isClosed and isPoolable return normally. Each other member is a fixed
 * refusal.
 */
public class JDBC4OFXCallableStatement extends StoredProcCallableStatement implements CallableStatement {

  /**
   * sql and connection go to the base class unchanged. Any parsing or checking of the call text
   * happens there.
   */
  public JDBC4OFXCallableStatement(String sql, BaseConnection2 connection) throws SQLException {
    super(sql, connection);
  }

  /*
   * JDBC 4. Methods.
   */

  @Override
  public boolean isClosed() throws SQLException {
    // Reports the connection's state, not a flag kept by this statement: closed is the negation of
    // conn.isConnected(). With a connected conn it returns false, and with a null conn it returns
    // true.
    if (this.conn != null) {
      return !this.conn.isConnected();
    }
    return true;
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    // Refused even for setPoolable(false), which would match what isPoolable already reports.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public boolean isPoolable() throws SQLException {
    // Constant answer, matching the refusal in setPoolable.
    return false;
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    // Row-id output parameters cannot be read by index. The index is not checked first.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    // The parameter name is not looked up, so an unknown name gets the unsupported-feature error,
    // not a name error.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException {
    // Named row-id inputs are refused before x is inspected, null included.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    // length is never checked. Zero or negative values get the same message, and the reader stays
    // unread.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException {
    // Named NClob inputs are refused. The Reader-based named NClob setters below are refused too.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    // A named Clob from a Reader with a length is refused. The caller keeps and closes the reader.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    // A named Blob from a stream with a length is refused before the stream is read.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    // NClob output parameters cannot be read by index.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
    // Named SQLXML inputs are refused, so the caller keeps ownership of xmlObject and must free
    // it.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    // SQLXML output parameters cannot be read by index.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    // No national-character reader is handed out for output parameters.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    // Plain character streams are refused for output parameters too, not only national ones.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException {
    // Named Blob and Clob objects are refused. The values are never read.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String parameterName, Clob x) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    // The named byte-stream setters with a length start here. All three refuse before the stream
    // is touched.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    // The named length-less stream setters from JDBC 4.0 follow the same rule as their
    // length-taking versions.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    // A null reader gets the same message as any other.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    // Named Blob input from a stream without a length is refused.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String parameterName, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    // The index-based setters start here. They mirror the named ones above and refuse before any
    // parameter index is checked.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    // length is not validated, and the reader is neither read nor closed.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    // Index-based SQLXML inputs are refused. The caller must free xmlObject.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    // Index-based stream setters with a length are refused whatever the stream or length.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    // The length-less index-based overloads are refused as well, so no stream binding succeeds
    // through this class.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Throws even for interfaces this class implements; unwrap(CallableStatement.class) fails.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public boolean isWrapperFor(Class iface) throws SQLException {
    // Throws instead of returning false, so callers that probe wrappers must catch SQLException.
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

}
