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

public class JDBC4OFXCallableStatement extends StoredProcCallableStatement implements CallableStatement {

  public JDBC4OFXCallableStatement(String sql, BaseConnection2 connection) throws SQLException {
    super(sql, connection);
  }

  /*
   * JDBC 4. Methods.
   */

  @Override
  public boolean isClosed() throws SQLException {
    if (this.conn != null) {
      return !this.conn.isConnected();
    }
    return true;
  }

  @Override
  public void setPoolable(boolean arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public boolean isPoolable() throws SQLException {
    return false;
  }

  @Override
  public RowId getRowId(int arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public RowId getRowId(String arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setRowId(String arg0, RowId arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String arg0, NClob arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public NClob getNClob(int arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public NClob getNClob(String arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setSQLXML(String arg0, SQLXML arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public SQLXML getSQLXML(int arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public SQLXML getSQLXML(String arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(int arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getNCharacterStream(String arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getCharacterStream(int arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public Reader getCharacterStream(String arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String arg0, Blob arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String arg0, Clob arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(String arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(String arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(String arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(String arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(String arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(String arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(String arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setRowId(int arg0, RowId arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int arg0, NClob arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(int arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(int arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setSQLXML(int arg0, SQLXML arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setAsciiStream(int arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNCharacterStream(int arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setClob(int arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setBlob(int arg0, InputStream arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public void setNClob(int arg0, Reader arg1) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public <T> T unwrap(Class<T> arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

  @Override
  public boolean isWrapperFor(Class arg0) throws SQLException {
    throw new SqlStateException(ErrorFactory.build("Feature is not supported."));
  }

}
