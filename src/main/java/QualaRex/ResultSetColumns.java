package QualaRex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Column details of a result set by 1-based index, read from its metadata.
 */
public class ResultSetColumns {

	public static int getColumnCount(ResultSet rows) throws SQLException {
		return rows.getMetaData().getColumnCount();
	}

	public static String getColumnName(ResultSet rows, int column) throws SQLException {
		return rows.getMetaData().getColumnName(column);
	}

	public static int getColumnType(ResultSet rows, int column) throws SQLException {
		return rows.getMetaData().getColumnType(column);
	}

	public static int getColumnDisplaySize(ResultSet rows, int column) throws SQLException {
		return rows.getMetaData().getColumnDisplaySize(column);
	}

	public static Object getColumnValue(ResultSet rows, int column) throws SQLException {
		return rows.getObject(column);
	}

	/**
	 * True for a key column: ISKEY in the driver's own column metadata, else a primary key column
	 * of the table in the database the rows come from.
	 */
	public static boolean isPrimaryKeyColumn(TableMetadata session, ResultSet rows, int column) throws SQLException {
		ResultSetMetaData meta = rows.getMetaData();
		if (meta instanceof ColumnMetaData) {
			Object key = ((ColumnMetaData) meta).getColumnInfo(column).get(ColumnUtils.IS_KEY_KEY);
			return key != null && (key.toString().equalsIgnoreCase("true") || key.toString().equals("1"));
		}
		if (rows.getStatement() == null) {
			return false;
		}
		DatabaseMetaData db = rows.getStatement().getConnection().getMetaData();
		try (ResultSet keys = db.getPrimaryKeys(null, null, meta.getTableName(column))) {
			while (keys.next()) {
				if (keys.getString("COLUMN_NAME").equalsIgnoreCase(meta.getColumnName(column))) {
					return true;
				}
			}
		}
		return false;
	}
}
