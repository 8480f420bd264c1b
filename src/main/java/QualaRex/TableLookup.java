/*
 * Holds the state for looking up a query's table: its table description, its columns grouped by
 * table name, orderings, parameters and schema connection. The constructor picks the active column
 * list, and getTable resolves the default table's metadata through the schema.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class TableLookup
{
  public ColumnInfo6 table;
  public List<ColumnMetadata> columns;
  public Hashtable<String, List<ColumnMetadata>> columnsByName;
  public List<ColumnValue2> orderings;
  public OfxConnection schema;
  public Hashtable parameters;
  public int kind;

  /**
   * Returns the list for whichever key the Hashtable enumerates last, or null when the table is
   * empty; Hashtable enumeration order is not defined.
   */
  private List<ColumnMetadata> lastValue(Hashtable<String, List<ColumnMetadata>> lists)
  {
    List result = null;

    Enumeration keys = lists.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      result = (List)lists.get(key);
    }

    return result;
  }

  public TableLookup(int kind, ColumnInfo6 table, Hashtable<String, List<ColumnMetadata>> columnsByName, List<ColumnValue2> orderings, Hashtable parameters, OfxConnection schema)
  {
    this.kind = kind;
    this.table = table;
    this.columnsByName = columnsByName;

    // With exactly one group its list is used; otherwise the default table's lower-cased name
    // selects one, and if neither applies columns stays null.
    if (columnsByName.size() == 1)
    {
      Enumeration keys = columnsByName.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        this.columns = ((List)columnsByName.get(key));
      }
    }
    else if (table.getDefaultTable() != null)
    {
      this.columns = ((List)columnsByName.get(table.getDefaultTable().name.toLowerCase()));
    }

    this.orderings = orderings;
    this.schema = schema;
    this.parameters = parameters;
  }

  public ColumnMetadata getTable(boolean refresh)
    throws Exception
  {
    ColumnMetadata result = null;

    // Returns null without querying when there is no default table or it has no name.
    if ((this.table.getDefaultTable() == null) || (this.table.getDefaultTable().name == null)) {
      return null;
    }

    // Fall back to views when no table of that name exists
    List found = this.schema.getTableSchema(ObjectType.ST_TABLE, this.table.getDefaultTable().name.toLowerCase(), refresh, false);

    // An empty table result leads to a view lookup with the same lower-cased name.
    if (found.size() <= 0) {
      found = this.schema.getTableSchema(ObjectType.ST_VIEW, this.table.getDefaultTable().name.toLowerCase(), refresh, false);
    }

    if (found.size() > 0)
    {
      // Only the first match is used.
      result = (ColumnMetadata)found.get(0);
    }

    return result;
  }
}
