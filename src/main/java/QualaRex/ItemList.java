/*
 * Ordered list of SqlStatementBuilder objects; add creates, appends and returns a new builder.
 * None of these methods ever sets the public current field.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;

class ItemList
{
    private List<SqlStatementBuilder> items = new ArrayList<SqlStatementBuilder>();
    public SqlStatementBuilder current = null;

    public ItemList()
    {
    }

    public int size()
    {
        return items.size();
    }

    public SqlStatementBuilder get(int i)
    {
        return items.get(i);
    }

    public SqlStatementBuilder add()
    {
        SqlStatementBuilder item = new SqlStatementBuilder();
        items.add(item);
        return item;
    }

}
