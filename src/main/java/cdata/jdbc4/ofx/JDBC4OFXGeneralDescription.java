/*
 * Presents metadata rows as a JDBC 4 ResultSet by building on MetadataResultSet. Either
 * constructor passes its row data, ColumnInfo4 column descriptions and a MetadataListener straight
 * to the superclass. The methods declared here add no behaviour beyond refusal: each throws
 * SqlStateException with the localized "Feature is not supported." message. The refusals cover row
 * identifiers, national-character values, NClob and SQLXML, stream and LOB updates, and wrapper
 * lookups. Since every refusal happens before any argument is read, the outcome does not depend on
 * the cursor position or on whether an index or label exists.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.ErrorFactory;
import QualaRex.MetadataResultSet;
import QualaRex.ColumnMetadata;
import QualaRex.ColumnInfo4;
import QualaRex.MetadataListener;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.List;

public class JDBC4OFXGeneralDescription extends MetadataResultSet implements ResultSet {
    
      /**
       * Takes rows as a list of ColumnMetadata; the constructor declares throws Exception, so any
       * checked exception from MetadataResultSet's matching constructor reaches the caller
       * unchanged.
       */
      public JDBC4OFXGeneralDescription(List<ColumnMetadata> data, ColumnInfo4[] columnLabels, MetadataListener destination)
                                    throws Exception {
        super(data, columnLabels, destination);
      }
      
      /**
       * Takes rows as a String array and declares no checked exception, so it can be called
       * without a try block; data, columnInfo and destination are forwarded as is, with no null
       * checks here.
       */
      public JDBC4OFXGeneralDescription(String[] data, ColumnInfo4[] columnInfo, MetadataListener destination) {
        super(data, columnInfo, destination);              
      }

        @Override
        public RowId getRowId(int columnIndex) throws SQLException {
          // RowId reads by index throw even when the index is out of range, so an invalid index is
          // not reported separately.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
        @Override
        public RowId getRowId(String columnLabel) throws SQLException {
          // The label form behaves the same; a null or unknown label gets this exception rather
          // than a column-not-found error.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
      
        @Override
        public void updateRowId(int columnIndex, RowId x) throws SQLException {
          // No RowId writes are accepted on these metadata rows, whether the column is addressed
          // by index or by label.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
      
        @Override
        public void updateRowId(String columnLabel, RowId x) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNString(int columnIndex, String nString) throws SQLException {
          // NString updates are refused for every column; nString is never read.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNString(String columnLabel, String nString) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
          // NClob values can be neither stored nor retrieved through these overloads or the
          // getNClob pair that follows.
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
          // XML values are not exposed; both getSQLXML forms throw.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
      
        @Override
        public SQLXML getSQLXML(String columnLabel) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
      
        @Override
        public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
          // A passed SQLXML object is left unread and unfreed, so the caller stays responsible for
          // releasing it.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public Reader getNCharacterStream(int columnIndex) throws SQLException {
          // No Reader is returned for national-character columns, by index or by label.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public Reader getNCharacterStream(String columnLabel) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
          // The national-character stream updates with a long length throw before length is
          // checked, so zero, negative and very large values all end the same way.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }
      
      
        @Override
        public void updateAsciiStream(int columnIndex, InputStream input, long length) throws SQLException {
          // ASCII, binary and character stream updates with a long length, by index and by label,
          // are all rejected; the input stream is neither read nor closed.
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
          // Blob updates from an InputStream throw before taking any bytes from inputStream.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
          // Clob updates from a Reader throw, and the reader keeps its position.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
          // NClob updates from a Reader follow the Clob rule just above.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
          // From here on the overloads take no length, so in JDBC they would read to end of
          // stream; each throws first instead, leaving the source untouched.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public void updateAsciiStream(int columnIndex, InputStream input) throws SQLException {
          // The same holds for the no-length ASCII, binary and character stream updates by index
          // and, below, by label.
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
          // No-length Blob, Clob and NClob updates are refused like their length-taking
          // counterparts.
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
          // unwrap throws for every requested interface, so MetadataResultSet is not reachable
          // through it.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

        @Override
        public boolean isWrapperFor(Class iface) throws SQLException {
          // isWrapperFor throws rather than returning false, so callers that probe before calling
          // unwrap must catch the exception.
          throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
        }

  }
