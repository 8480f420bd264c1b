package cdata.jdbc4.ofx;

import QualaRex.ErrorFactory;
import QualaRex.ForwardingResultSet;
import QualaRex.SqlStateException;
import QualaRex.TableMetadata;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class JDBC4OFXCacheResultSet extends ForwardingResultSet implements ResultSet {
	
  public JDBC4OFXCacheResultSet(TableMetadata meta, ResultSet rs) throws Exception {
    super(meta, rs);
  }

    public RowId getRowId(int paramInt) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public RowId getRowId(String paramString) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateRowId(int paramInt, RowId paramRowId)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateRowId(String paramString, RowId paramRowId)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNString(int paramInt, String paramString)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNString(String paramString1, String paramString2)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(int paramInt, NClob paramNClob)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String paramString, NClob paramNClob)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public NClob getNClob(int paramInt) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public NClob getNClob(String paramString) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public SQLXML getSQLXML(int paramInt) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public SQLXML getSQLXML(String paramString) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateSQLXML(int paramInt, SQLXML paramSQLXML)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateSQLXML(String paramString, SQLXML paramSQLXML)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public Reader getNCharacterStream(int paramInt) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public Reader getNCharacterStream(String paramString) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(int paramInt, Reader paramReader,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(String paramString, Reader paramReader,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(int paramInt, InputStream paramInputStream,
        long paramLong) throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(int paramInt, InputStream paramInputStream,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(int paramInt, Reader paramReader,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(String paramString,
        InputStream paramInputStream, long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(String paramString,
        InputStream paramInputStream, long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(String paramString, Reader paramReader,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(int paramInt, InputStream paramInputStream,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(String paramString, InputStream paramInputStream,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(int paramInt, Reader paramReader, long paramLong)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(String paramString, Reader paramReader,
        long paramLong) throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(int paramInt, Reader paramReader, long paramLong)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String paramString, Reader paramReader,
        long paramLong) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(int paramInt, Reader paramReader)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(String paramString, Reader paramReader)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(int paramInt, InputStream paramInputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(int paramInt, InputStream paramInputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(int paramInt, Reader paramReader)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(String paramString,
        InputStream paramInputStream) throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(String paramString,
        InputStream paramInputStream) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(String paramString, Reader paramReader)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(int paramInt, InputStream paramInputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(String paramString, InputStream paramInputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(int paramInt, Reader paramReader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(String paramString, Reader paramReader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(int paramInt, Reader paramReader)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String paramString, Reader paramReader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public <T> T unwrap(Class<T> paramClass) throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public boolean isWrapperFor(Class paramClass) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }
}
