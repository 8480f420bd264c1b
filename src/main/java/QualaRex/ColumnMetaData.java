package QualaRex;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

/**
 * Result set metadata over the column rows a ColumnMapper maps: one row (keyed by the upper-case
 * names of ColumnUtils.COLUMN_META_COLUMNS) per result column, indexes 1-based.
 */
public class ColumnMetaData extends ColumnMapper implements ResultSetMetaData {

	public ColumnMetaData(ColumnInfo4[] columns, Hashtable<String, List<ColumnMetadata>> columnsContent, SelectStatement2 table, OfxConnection metadata) throws Exception {
		super(columns, columnsContent, table, metadata);
	}

	public ColumnMetaData(ColumnInfo4[] columns, List<ColumnMetadata> rows, OfxConnection metadata) throws FunctionException {
		super(columns, rows, metadata);
	}

	public ColumnMetaData(ColumnInfo4[] columns, OfxConnection metadata) {
		super(columns, metadata);
	}

	public Hashtable getColumnInfo(int column) throws SQLException {
		if (rows == null || column < 1 || column > rows.size()) {
			throw new SqlStateException("Invalid column index: " + column + ".");
		}
		return rows.get(column - 1);
	}

	private String value(int column, String key) throws SQLException {
		Object value = getColumnInfo(column).get(key.toUpperCase());
		return value == null ? null : value.toString();
	}

	private int intValue(int column, String key, int defaultValue) throws SQLException {
		String value = value(column, key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	private boolean boolValue(int column, String key) throws SQLException {
		String value = value(column, key);
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
	}

	public int getColumnCount() throws SQLException {
		return rows == null ? 0 : rows.size();
	}

	public String getColumnName(int column) throws SQLException {
		return value(column, ColumnUtils.COLUMN_NAME_KEY);
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	public int getColumnType(int column) throws SQLException {
		return intValue(column, ColumnUtils.DATA_TYPE_KEY, Types.VARCHAR);
	}

	public String getColumnTypeName(int column) throws SQLException {
		String value = value(column, ColumnUtils.TYPE_NAME_KEY);
		return value == null ? "varchar" : value;
	}

	public String getColumnClassName(int column) throws SQLException {
		switch (getColumnType(column)) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return Double.class.getName();
		case Types.DECIMAL:
		case Types.NUMERIC:
			return java.math.BigDecimal.class.getName();
		case Types.BOOLEAN:
		case Types.BIT:
			return Boolean.class.getName();
		case Types.DATE:
			return java.sql.Date.class.getName();
		case Types.TIME:
			return java.sql.Time.class.getName();
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return byte[].class.getName();
		default:
			return String.class.getName();
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return intValue(column, ColumnUtils.COLUMN_SIZE_KEY, 2000);
	}

	public int getPrecision(int column) throws SQLException {
		return intValue(column, ColumnUtils.COLUMN_SIZE_KEY, 0);
	}

	public int getScale(int column) throws SQLException {
		return intValue(column, ColumnUtils.DECIMAL_DIGITS_KEY, 0);
	}

	public String getCatalogName(int column) throws SQLException {
		String value = value(column, ColumnUtils.TABLE_CAT_KEY);
		return value == null ? "" : value;
	}

	public String getSchemaName(int column) throws SQLException {
		String value = value(column, ColumnUtils.TABLE_SCHEM_KEY);
		return value == null ? "" : value;
	}

	public String getTableName(int column) throws SQLException {
		String value = value(column, ColumnUtils.TABLE_NAME_KEY);
		return value == null ? "" : value;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return boolValue(column, ColumnUtils.IS_AUTOINCREMENT_KEY);
	}

	/**
	 * A column the driver generates rather than one read from the data.
	 */
	public boolean isInternalColumn(int column) throws SQLException {
		return boolValue(column, ColumnUtils.IS_GENERATEDCOLUMN_KEY);
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return getColumnClassName(column).equals(String.class.getName());
	}

	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	public int isNullable(int column) throws SQLException {
		return intValue(column, ColumnUtils.NULLABLE_KEY, ResultSetMetaData.columnNullableUnknown);
	}

	public boolean isSigned(int column) throws SQLException {
		int type = getColumnType(column);
		return type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT || type == Types.DOUBLE
				|| type == Types.FLOAT || type == Types.REAL || type == Types.DECIMAL || type == Types.NUMERIC;
	}

	public boolean isReadOnly(int column) throws SQLException {
		return boolValue(column, ColumnUtils.IS_READONLY_KEY);
	}

	public boolean isWritable(int column) throws SQLException {
		return !isReadOnly(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SqlStateException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
