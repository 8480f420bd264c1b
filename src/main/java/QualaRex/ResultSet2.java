package QualaRex;

import java.util.Vector;

/**
 * A result set the MySQL handler sends back: the table it comes from, its columns, and its rows,
 * either held (each row keyed by the column labels) or read one by one from a cursor. A result
 * of a prepared statement goes out in the binary row format, row by row.
 */
class ResultSet2
{
    private String tableName;
    private Item[] columns;
    private Vector<ColumnMetadata> rows;
    private ResultCursor cursor;
    private boolean prepared;
    private int current = -1;

    public ResultSet2(String tableName, Item[] columns)
    {
        this(tableName, columns, new Vector<ColumnMetadata>());
    }

    public ResultSet2(String tableName, Item[] columns, ColumnMetadata row)
    {
        this(tableName, columns, new Vector<ColumnMetadata>());
        rows.add(row);
    }

    public ResultSet2(String tableName, Item[] columns, Vector<ColumnMetadata> rows)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = rows == null ? new Vector<ColumnMetadata>() : rows;
    }

    public ResultSet2(String tableName, Item[] columns, ResultCursor cursor)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = new Vector<ColumnMetadata>();
        this.cursor = cursor;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public Item getColumn(int index)
    {
        return columns[index];
    }

    /** Rows are read one at a time with fetchNext: from a cursor, or for the binary format. */
    public boolean isStreaming()
    {
        return cursor != null || prepared;
    }

    public boolean isBinary()
    {
        return prepared;
    }

    public void setPrepared(boolean prepared)
    {
        this.prepared = prepared;
    }

    public int getRowCount()
    {
        return cursor != null ? cursor.rowCount() : rows.size();
    }

    public boolean fetchNext()
    {
        if (cursor != null) return cursor.next();
        if (current + 1 >= rows.size()) return false;
        current++;
        return true;
    }

    /**
     * The value of a column as text, or null; row -1 is the row fetchNext moved to.
     */
    public String getValue(int row, int column) throws IndexException
    {
        try
        {
            if (cursor != null)
            {
                Object value = cursor.getValue(column);
                return value == null ? null : value.toString();
            }
            ColumnMetadata values = rows.get(row < 0 ? current : row);
            String key = columns[column].getLabel();
            if (key == null || key.length() == 0) key = columns[column].getName();
            return values.getParameter(key);
        }
        catch (Exception e)
        {
            throw new IndexException(3, ErrorUtil.getMessage(e));
        }
    }

    public void close()
    {
        if (cursor != null) cursor.reset();
        cursor = null;
        rows.clear();
    }
}
