/*
 * Supplies a JDBC 4 ResultSet that carries no data of its own: the constructors defer entirely to
 * EmptyResultSet. Every method declared here throws SqlStateException with the localized message
 * "Feature is not supported.". The rejected groups are row identifiers, national-character strings
 * and streams, NClob and SQLXML access, stream-based updates with or without a length, Blob and
 * Clob updates from streams, and wrapper lookups. No state is added, so the methods not overridden
 * here are inherited from EmptyResultSet, and nothing declared here depends on call order.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.EmptyResultSet;
import QualaRex.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class JDBC4OFXEmptyResultSet extends EmptyResultSet implements ResultSet {
    
    /**
     * Builds the result set with EmptyResultSet's no-argument setup.
     */
    public JDBC4OFXEmptyResultSet() 
    {
      super();
    }
    
    /**
     * Forwards nFakeRowLimit to EmptyResultSet unchanged; no check or adjustment happens here, so
     * zero or negative values reach the superclass as given.
     */
    public JDBC4OFXEmptyResultSet(int nFakeRowLimit) 
    {
      super(nFakeRowLimit);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
      // Row identifiers are unavailable by index and, just below, by label; both throw before the
      // index or label is examined, so an out-of-range index gives the same error as a valid one.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
      // Writing a RowId is refused the same way, and x is never read, so a null RowId raises the
      // same exception.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
      // National-character string updates throw regardless of the value passed, including null.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
      // NClob objects can be neither written nor, further down, read; these overloads take an
      // NClob instance, while later ones take a Reader.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
      // SQLXML reads fail for every column index and label.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
      // SQLXML writes fail too; xmlObject is left untouched, so the caller still owns it and must
      // free it.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
      // National-character readers cannot be obtained, so callers receive an exception instead of
      // a Reader.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
      // The long-length NCharacterStream updates throw without reading x or length, so a negative
      // or huge length is rejected no differently from a valid one.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
  
    @Override
    public void updateAsciiStream(int columnIndex, InputStream input, long length) throws SQLException {
      // The six long-length ASCII, binary and character stream updates, three by index and three
      // by label, all throw; the stream is neither read nor closed here, so closing it stays the
      // caller's job.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public void updateBinaryStream(int columnIndex, InputStream input, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public void updateCharacterStream(int columnIndex, Reader input, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public void updateAsciiStream(String columnLabel, InputStream input, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public void updateBinaryStream(String columnLabel, InputStream input, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }
  
    @Override
    public void updateCharacterStream(String columnLabel, Reader input, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
      // Blob updates from an InputStream, with or without a length, throw before consuming any
      // bytes.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
      // Clob and NClob updates from a Reader are likewise refused, leaving the reader at its
      // current position.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
      // The no-length stream overloads, which in JDBC read until end of stream, throw here before
      // any reading starts.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader input) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
      // No-length Blob, Clob and NClob updates follow the same rule as their length-taking forms
      // above.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
      // Unwrapping throws for every interface, including ResultSet itself, so callers cannot reach
      // EmptyResultSet through unwrap.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
      // isWrapperFor throws instead of answering false, so code that probes before unwrapping must
      // catch the exception.
      throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

  }
