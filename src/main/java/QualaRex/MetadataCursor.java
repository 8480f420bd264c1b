/*
 * Exposes an OfxResultSet as a RowsetResult, row by row and column by column. The constructor
 * accepts only that result type and takes its metadata rows, one Hashtable per column, as the
 * column list. describeColumn turns one such row into a ColumnInfo, while next and getValue walk
 * the data rows. getMetaData derives table information from the owning statement's table name.
 */
package QualaRex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

class MetadataCursor implements RowsetResult {
    private OfxResultSet result;
    private List<Hashtable> columnInfo;
    private SelectStatement2 connection;
    private long options;
    
    /**
     * Any other result type is rejected with error 20 before a field is set, so a constructed
     * cursor always holds an OfxResultSet.
     */
    public MetadataCursor(SelectStatement2 connection, AbstractResultSet resultSet, long options) throws ProtocolException {
        if (!(resultSet instanceof OfxResultSet)) {
            throw new ProtocolException(20, ErrorMessages.INVALID_RESULT_TYPE);
        }

        this.connection = connection;
        this.result = (OfxResultSet) resultSet;
        this.columnInfo = result.metaData.rows;
        this.options = options;
    }

    public int getColumnCount() {
        return columnInfo.size();
    }

    public void describeColumn(int index, ColumnInfo target) throws ProtocolException {
        Hashtable info = columnInfo.get(index);

        try {
            String baseColumn = (String) info.get("BASE_COLUMN_NAME");
            
            // Without a usable BASE_COLUMN_NAME, the reported COLUMN_NAME is used as is. Otherwise
            // the name is blanked when the upper-cased COLUMN_NAME starts with the base name: base
            // ID and column id_2 give ID_2, so the name becomes empty.
            if (baseColumn == null || !ColumnResolver.isValidName(baseColumn)) {
                target.name = (String) info.get("COLUMN_NAME");
            } else {
                if (((String) info.get("COLUMN_NAME")).toUpperCase().startsWith(baseColumn)) {
                    target.name = "";
                } else {
                    target.name = (String) info.get("COLUMN_NAME");
                }
            }
            
            String tname = (String) info.get("TYPE_NAME");
            // The second argument of each parse call is its default: size 2000, precision the
            // value already in target.size, scale 0, nullable true.
            int size = StringUtil.parseInt((String) info.get("COLUMN_SIZE"), 2000);
            byte precision = (byte) StringUtil.parseInt((String) info.get("NUMERICPRECISION"), target.size);
            byte scale = (byte) StringUtil.parseInt((String) info.get("NUMERICSCALE"), 0);
            boolean nullable = StringUtil.parseBoolean((String) info.get("NULLABLE"), true);
            ColumnType typeInfo = TdsTypeCodes.typeFor(tname, options, size, precision, scale, nullable);
            
            target.type = typeInfo.typeCode;
            target.size = (int) typeInfo.size;
            target.precision = typeInfo.scale;
            target.scale = typeInfo.precision;
            target.primaryKey = nullable;

            // readonly
            target.nullable = StringUtil.parseBoolean((String) info.get("ISREADONLY"), false);
            // key
            target.unique = StringUtil.parseBoolean((String) info.get("ISKEY"), false);
        } catch (FunctionException ex) {
            throw new ProtocolException(20, ErrorUtil.getErrorMessage(ex));
        }
    }

    public boolean next() {
        try {
            // Any failure while advancing is reported as the end of the rows.
            return result.moveNext();
        } catch (Exception e) {
            return false;
        }
    }

    public Object getValue(int index) throws ProtocolException {
        try {
            // Column indexes here start at 0 while the result set's start at 1, so index 0 reads
            // column 1.
            return result.getObject(index + 1);
        } catch (SQLException ex) {
            throw new ProtocolException(20, ErrorUtil.getErrorMessage(ex));
        }
    }

    public ConnectionInfo getMetaData() throws ProtocolException {
        // Without a statement or a table name an empty ConnectionInfo is returned; parse failures
        // become error 20.
        if (connection != null && connection.tableName != null) {
            try {
                return Request.parseTableName(connection.tableName);
            } catch (Exception ex) {
                throw new ProtocolException(20, ErrorUtil.getErrorMessage(ex));
            }
        }
        return new ConnectionInfo();
    }
}
