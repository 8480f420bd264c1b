package QualaRex;

/**
 * The reply to a prepare: the statement id, and the columns and parameters it describes.
 */
class ResultSetData
{
    private int statementId;
    private Item[] columns;
    private Item[] parameters;

    public ResultSetData(int statementId, Item[] columns, Item[] parameters)
    {
        this.statementId = statementId;
        this.columns = columns == null ? new Item[0] : columns;
        this.parameters = parameters == null ? new Item[0] : parameters;
    }

    public int getStatementId()
    {
        return statementId;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public Item getColumn(int index)
    {
        return columns[index];
    }

    public int getParameterCount()
    {
        return parameters.length;
    }

    public Item getParameter(int index)
    {
        return parameters[index];
    }
}
