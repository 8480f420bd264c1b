/*
 * Database metadata for a connection, built on an inherited metadata class. It describes the
 * function and function-column result sets by their columns only, with no rows, and passes
 * getSchemas to an inherited helper. getRowIdLifetime, autoCommitFailureClosesAllResultSets,
 * unwrap and isWrapperFor all throw a not-supported SQLException.
 */
package QualaRex;

import cdata.jdbc.ofx.OFXDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

public class OfxMetaDataImpl extends OFXDatabaseMetaData implements DatabaseMetaData {

	public OfxMetaDataImpl(BaseConnection2 parent) {
		super(parent);
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		// Throws instead of returning a lifetime value, so callers must be ready to catch
		// SQLException here.
		throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		// Delegates to the inherited getSchemasInternal and passes both filters through unchanged.
		return getSchemasInternal(catalog, schemaPattern);
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {

		// Logs the call at level 5 and returns column metadata only. The six names follow the
		// standard JDBC getFunctions layout. The row array is empty, so the catalog and pattern
		// arguments are never consulted.
		connection.logMessage("DatabaseMetaData.getFunctions()", 5);
		ColumnInfo4[] columns = new ColumnInfo4[6];
		columns[0] = new ColumnInfo4("FUNCTION_CAT", 255, -1);
		columns[1] = new ColumnInfo4("FUNCTION_SCHEM", 255, -1);
		columns[2] = new ColumnInfo4("FUNCTION_NAME", 255, -1);
		columns[3] = new ColumnInfo4("REMARKS", 255, -1);
		columns[4] = new ColumnInfo4("FUNCTION_TYPE", 255, -1);
		columns[5] = new ColumnInfo4("SPECIFIC_NAME", 255, -1);
		ColumnInfo4[] colmeta = columns;
		return new MetadataResultSet(new String[0], colmeta, connection);

	}


	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {

		// Same pattern with the seventeen standard JDBC getFunctionColumns columns in their usual
		// order; the result has no rows, whatever patterns are passed.
		connection.logMessage("DatabaseMetaData.getFunctionColumns()", 5);
		ColumnInfo4[] columns = new ColumnInfo4[17];
		columns[0] = new ColumnInfo4("FUNCTION_CAT", 255, -1);
		columns[1] = new ColumnInfo4("FUNCTION_SCHEM", 255, -1);
		columns[2] = new ColumnInfo4("FUNCTION_NAME", 255, -1);
		columns[3] = new ColumnInfo4("COLUMN_NAME", 255, -1);
		columns[4] = new ColumnInfo4("COLUMN_TYPE", 255, -1);
		columns[5] = new ColumnInfo4("DATA_TYPE", 255, -1);
		columns[6] = new ColumnInfo4("TYPE_NAME", 255, -1);
		columns[7] = new ColumnInfo4("PRECISION", 255, -1);
		columns[8] = new ColumnInfo4("LENGTH", 255, -1);
		columns[9] = new ColumnInfo4("SCALE", 255, -1);
		columns[10] = new ColumnInfo4("RADIX", 255, -1);
		columns[11] = new ColumnInfo4("NULLABLE", 255, -1);
		columns[12] = new ColumnInfo4("REMARKS", 255, -1);
		columns[13] = new ColumnInfo4("CHAR_OCTET_LENGTH", 255, -1);
		columns[14] = new ColumnInfo4("ORDINAL_POSITION", 255, -1);
		columns[15] = new ColumnInfo4("IS_NULLABLE", 255, -1);
		columns[16] = new ColumnInfo4("SPECIFIC_NAME", 255, -1);
		ColumnInfo4[] colmeta = columns;
		return new MetadataResultSet(new String[0], colmeta, connection);

	}


	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {

		connection.logMessage("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax()", 5);
		// Returns false, which matches the empty function listings above.
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor both throw rather than answer, even when asked about this
		// class's own type.
		throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SqlStateException(ErrorFactory.message("Feature is not supported."));
	}

}
