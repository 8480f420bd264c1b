package QualaRex;

import java.util.Vector;

/**
 * A result held in memory: its column definitions (ColumnInfo) and its rows, each a Vector of
 * values in column order.
 */
class RowsetImpl implements RowsetResult
{
    private Vector columns;
    private Vector rows;
    private int current = -1;

    public RowsetImpl(Vector columns, Vector rows)
    {
        this.columns = columns == null ? new Vector() : columns;
        this.rows = rows == null ? new Vector() : rows;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public void describeColumn(int index, ColumnInfo target) throws ProtocolException
    {
        if (index < 0 || index >= columns.size())
            throw new ProtocolException(20, ErrorMessages.indexOutOfRange(index));
        ColumnInfo column = (ColumnInfo) columns.get(index);
        target.name = column.name;
        target.type = column.type;
        target.size = column.size;
        target.precision = column.precision;
        target.scale = column.scale;
        target.nullable = column.nullable;
        target.primaryKey = column.primaryKey;
        target.unique = column.unique;
    }

    public boolean next()
    {
        if (current + 1 >= rows.size()) return false;
        current++;
        return true;
    }

    public Object getValue(int index) throws ProtocolException
    {
        if (current < 0 || current >= rows.size())
            throw new ProtocolException(20, ErrorMessages.NO_CURRENT_ROW);
        Vector row = (Vector) rows.get(current);
        if (index < 0 || index >= row.size())
            throw new ProtocolException(20, ErrorMessages.indexOutOfRange(index));
        return row.get(index);
    }

    public ConnectionInfo getMetaData()
    {
        return new ConnectionInfo();
    }
}
