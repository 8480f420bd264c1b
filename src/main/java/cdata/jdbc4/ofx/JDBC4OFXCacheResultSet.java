/*
 * A JDBC 4 result set that hands its inherited behaviour to ForwardingResultSet, built from table
 * metadata and another ResultSet. It refuses the row-id, national-character, SQLXML and
 * stream-update features and the wrapper interface. Every method declared here except the
 * constructor throws SqlStateException with "Feature is not supported.". These overrides replace
 * any inherited versions, so such calls never reach the wrapped result set.
 */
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

/**
 * Only the constructor takes part in forwarding. Each other member is a fixed refusal that callers
 * must be ready to catch as SQLException.
 */
public class JDBC4OFXCacheResultSet extends ForwardingResultSet implements ResultSet {
	
  /**
   * meta and rs go to the base class unchanged. Whatever it throws propagates as Exception, not
   * only SQLException, so callers must catch the broader type.
   */
  public JDBC4OFXCacheResultSet(TableMetadata meta, ResultSet rs) throws Exception {
    super(meta, rs);
  }

    /**
     * No row identifiers are exposed, so the index is never checked. An out-of-range index gets
     * the same message as a valid one.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * The label is not looked up, so an unknown column name gets the unsupported-feature error,
     * not a column-not-found error.
     */
    public RowId getRowId(String columnLabel) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Rejected before any cursor position, concurrency mode or column is checked. It fails the
     * same way on an updatable and a read-only result.
     */
    public void updateRowId(int columnIndex, RowId x)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateRowId(String columnLabel, RowId x)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * National-character strings are never written. The error comes whatever the value, null
     * included.
     */
    public void updateNString(int columnIndex, String nString)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNString(String columnLabel, String nString)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Applies to a ready NClob object. The Reader-based NClob updaters further down are refused
     * too.
     */
    public void updateNClob(int columnIndex, NClob nClob)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String columnLabel, NClob nClob)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Reading a national large object is refused. getString and the other inherited getters are
     * not overridden here.
     */
    public NClob getNClob(int columnIndex) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public NClob getNClob(String columnLabel) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * SQLXML values cannot be read through either overload. Column contents reach callers only
     * through the inherited getters.
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Writing SQLXML is refused before xmlObject is touched, so the caller keeps ownership and
     * must free it.
     */
    public void updateSQLXML(int columnIndex, SQLXML xmlObject)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * No national-character reader is handed out, so callers have nothing to close.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * The long-length overloads come from JDBC 4.0. length is never checked, so zero or negative
     * values get the same message.
     */
    public void updateNCharacterStream(int columnIndex, Reader x,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * The stream is neither read nor closed here, and the caller keeps it. The same holds for
     * every stream and Reader argument below.
     */
    public void updateAsciiStream(int columnIndex, InputStream x,
        long length) throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(int columnIndex, InputStream x,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(int columnIndex, Reader x,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(String columnLabel,
        InputStream x, long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(String columnLabel,
        InputStream x, long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(String columnLabel, Reader reader,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Blob updates from a stream with a length are refused. The stream stays unread, at its
     * current position.
     */
    public void updateBlob(int columnIndex, InputStream inputStream,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(String columnLabel, InputStream inputStream,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Clob updates from a Reader are refused, whatever the index or length.
     */
    public void updateClob(int columnIndex, Reader reader, long length)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(String columnLabel, Reader reader,
        long length) throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Reader-based NClob updates are refused, like the NClob-object overloads above.
     */
    public void updateNClob(int columnIndex, Reader reader, long length)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String columnLabel, Reader reader,
        long length) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * The length-less overloads from JDBC 4.0 start here. They follow the same rule as their
     * length-taking versions, so no stream update succeeds through this class.
     */
    public void updateNCharacterStream(int columnIndex, Reader x)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader)
        throws SQLException { 
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Even a null stream gets the unsupported-feature error, not an argument error.
     */
    public void updateAsciiStream(int columnIndex, InputStream x)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(int columnIndex, InputStream x)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(int columnIndex, Reader x)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateAsciiStream(String columnLabel,
        InputStream x) throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBinaryStream(String columnLabel,
        InputStream x) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateCharacterStream(String columnLabel, Reader reader)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Blob updates from a stream without a length are refused as well.
     */
    public void updateBlob(int columnIndex, InputStream inputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateBlob(String columnLabel, InputStream inputStream)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Clob updates from a Reader without a length are refused before any column lookup.
     */
    public void updateClob(int columnIndex, Reader reader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateClob(String columnLabel, Reader reader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * A null reader is treated the same as any other.
     */
    public void updateNClob(int columnIndex, Reader reader)
        throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    public void updateNClob(String columnLabel, Reader reader)
        throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Throws even when iface is a type this class implements; unwrap(ResultSet.class) fails too.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {  
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }

    /**
     * Throws instead of returning false, so code that probes wrappers must catch SQLException
     * here.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
      throw new SqlStateException(
          ErrorFactory.build("Feature is not supported."));
    }
}
