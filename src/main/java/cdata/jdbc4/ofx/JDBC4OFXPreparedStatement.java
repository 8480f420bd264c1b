/*
 * Exposes an SQL statement as a JDBC 4 PreparedStatement on top of SqlPreparedStatement, which
 * receives the SQL text and the BaseConnection2 from the single constructor. Open or closed state
 * is read from the inherited conn field rather than tracked here. Poolability, RowId, NClob,
 * SQLXML, the stream setters, Blob and Clob setters taking streams or readers, and wrapper lookups
 * all throw SqlStateException with the localized "Feature is not supported." message.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.ErrorFactory;
import QualaRex.BaseConnection2;
import QualaRex.SqlPreparedStatement;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class JDBC4OFXPreparedStatement extends SqlPreparedStatement
    implements PreparedStatement {
  
  /**
   * Declares SQLException, so any such failure from SqlPreparedStatement's constructor reaches the
   * caller and no object is returned.
   */
  public JDBC4OFXPreparedStatement(String sql, BaseConnection2 conn)
      throws SQLException 
  {
      super(sql, conn);
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    // Closed state is derived from the connection: a null conn counts as closed, otherwise the
    // statement is closed exactly when conn.isConnected() is false, e.g. a live connection gives
    // false and a dropped one gives true.
    if (conn != null)
    return !(conn.isConnected());
    
    else return true;
  }
  
  @Override
  public void setPoolable(boolean poolable) throws SQLException
  {
    // Poolability can be neither set nor, below, queried; isPoolable throws instead of returning a
    // value, so pooling code that asks must catch the exception.
    throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public boolean isPoolable() throws SQLException
  {
    throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException
  {
    // RowId parameters are refused before parameterIndex is checked.
    throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
      // These setters, for national-character streams, NClob, Clob, Blob, SQLXML and the
      // length-taking ASCII, binary and character streams, each throw without reading the value,
      // so any stream or reader stays open for the caller to close.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  } 
  
  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  /**
   * The no-length stream setters, which in JDBC read to end of stream, throw before reading
   * anything.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
  
  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  /**
   * Clob, Blob and NClob setters without a length are refused the same way.
   */
  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException 
  {
    // Both wrapper methods throw, so even isWrapperFor gives no true or false answer.
    throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }

  @Override
  public boolean isWrapperFor(Class iface) throws SQLException 
  {
    throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
  }
}
