package QualaRex;

/**
 * A result a TDS command sends back: its columns, described one by one, and its rows, read
 * forward with next.
 */
interface RowsetResult
{
    int getColumnCount();

    /** Fills target with the name, type, size, precision, scale and flags of a column. */
    void describeColumn(int index, ColumnInfo target) throws ProtocolException;

    boolean next();

    Object getValue(int index) throws ProtocolException;

    /** The table the rows come from (empty when they come from no table). */
    ConnectionInfo getMetaData() throws ProtocolException;
}
