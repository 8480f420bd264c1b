package QualaRex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A result set of information describing an entity in a data source.
 */
@SuppressWarnings("unchecked")
public class MetadataResultSet extends OfxResultSet {

ColumnInfo4[] columns;
MetadataListener listener;

/**
 * Create a result set from a list of response accessors.
 */
public MetadataResultSet(List<ColumnMetadata> accessors, ColumnInfo4[] columns, MetadataListener listener) throws FunctionException {

    this.columns = columns;
    metaData = new ColumnMetaData2(columns);
    rows = accessors;
    this.listener = listener;
    }

/**
 * Create a result set from a flat array of values, one row after the other.
 */
public MetadataResultSet(String[] data, ColumnInfo4[] columns, MetadataListener listener) {
    this.columns = columns;
    this.listener = listener;
    metaData = new ColumnMetaData2(columns);
    rows = new ArrayList<ColumnMetadata>();

    // Null or empty input gives a result set with no rows, but the column metadata is still built.
    if (columns == null || data == null || columns.length == 0 || data.length == 0) {
        return;
        }

    // Number of rows is the data length divided by the number of columns.
    int rowCount = data.length / columns.length;

    for (int i = 0; i < rowCount; i ++) {
        AttributeItem element = new AttributeItem();
        Arguments parameters = new Arguments(element);
        parameters.setEnabled(true);
        ColumnMetadata row = parameters;

        for (int j = 0; j < columns.length; j ++) {
            try {
                // Values are laid out row by row, so row i, column j is at index
                // i*columns.length+j.
                row.setParameter(columns[j].name, data[i * columns.length + j]);
                }
            catch (FunctionException e) {
                // A value that cannot be set is skipped.
                }
            }
        rows.add(row);
        }
    }

/**
 * <p>Get a column number given the name.</p>
 */
@Override
public int findColumn(String column) throws SQLException {

    // The result follows JDBC numbering, which starts at 1. Both a missing column and a null
    // column list give -1 here instead of throwing.
    if (this.columns == null) return -1;

    for (int i = 0; i < this.columns.length; i ++) {
        // Names are compared without regard to case, and the first match wins if two columns
        // differ only in case.
        if (column.toLowerCase().equals(this.columns[i].name.toLowerCase())) {
            return i + 1;
            }
        }
    return -1;
    }

/**
 * Move the cursor to the next row.
 */
@Override
public boolean next() throws SQLException {
    boolean result = super.next();

    if (result && listener != null) {
        // The listener is told only after a successful move, so describeRow always reads the new
        // current row.
        listener.logMessage(describeRow(), 5);
        }
    return result;
    }

private String describeRow() {
    StringBuffer buf = new StringBuffer();
    ColumnMetaData2 metaData = (ColumnMetaData2) this.metaData;

    buf.append("Metadata Entry [");
    try {
        // The column indexes are 1-based to match getColumnName and getObject.
        for (int i = 1; i <= metaData.getColumnCount(); i ++) {
            if (i > 1) {
                buf.append(", ");
                }
            buf.append(metaData.getColumnName(i)).append(": ").append(getObject(i));
            }
        }
    catch (Exception e) {
        // Stop at the first column that cannot be read.
        }
    buf.append("]");
    return buf.toString();
    }
}
