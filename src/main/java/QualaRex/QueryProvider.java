/*
 * Resolves named settings for a query by passing them to an engine taken from the active
 * ProviderRegistry. The engine gets a lookup built from the version, column info, the shared
 * metadata cache, the parameters, the bindings and the request state. A random hashcode string
 * identifies the instance and can be regenerated.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.List;

class QueryProvider implements ConfigSource2
{

  private ColumnInfo6 columnInfo = null;
  private List<ColumnValue2> parameters = null;
  private OfxConnection requestState = null;
  private QueryFilterValidator engine = null;
  private Hashtable bindings = new Hashtable();
  private int version;

  public Hashtable<String, List<ColumnMetadata>> cache = new Hashtable<String, List<ColumnMetadata>>();

  public String hashcode = RandomIdGenerator.newRandomId();

  QueryProvider(int version, ColumnInfo6 columnInfo,
    List<ColumnValue2> parameters, OfxConnection requestState)
    throws Exception
  {
    this.version = version;
    this.parameters = parameters;
    this.columnInfo = columnInfo;
    this.requestState = requestState;
    // The engine comes from the provider active at construction; an exception from create aborts
    // construction.
    engine = ProviderRegistry.getActive().create();
  }

  public ColumnInfo6 getContext() { return columnInfo; }

  public String getSetting(String name) throws FunctionException
  {
    ColumnInfo6 info = this.columnInfo;
    String result = "";

    // "_hashcode" is answered directly, without asking the engine.
    if (name.equals("_hashcode"))
      return hashcode;

    // Copies the current statement's table, tables, where criteria and row limit, but selects "*"
    // instead of the original column list.
    if (this.columnInfo != null && this.columnInfo.getSelectStatement() != null)
    {
      // Same source as the current statement, but with all columns
      SelectStatement select = new SelectStatement();
      select.tableName = columnInfo.getSelectStatement().tableName;
      select.tablesByName = columnInfo.getSelectStatement().tablesByName;
      select.whereCriteria = columnInfo.getSelectStatement().whereCriteria;
      select.limitRows = columnInfo.getSelectStatement().limitRows;
      select.columns.add(new ColumnRef("*"));
      info = ColumnInfo6.fromSelect(select);
    }

    // A subquery takes precedence. If fromQuery throws, info keeps the value from the previous
    // step.
    if (this.columnInfo != null && this.columnInfo.getSelectStatement() != null && this.columnInfo.getSelectStatement().subquery != null)
    {
      try
      {
        info = ColumnInfo6.fromQuery(this.columnInfo.getSelectStatement().subquery);
      }
      catch (Exception e) {}

    }

    // Without an engine the result stays "".
    if (engine != null)
    {
      result = engine.resolveColumn(name, new TableLookup(
        version, info, cache, parameters, bindings, requestState));
    }

    return result;
  }

  public Hashtable<String, List<ColumnMetadata>> getCache()
  {
    return cache;
  }

  public void setCache(Hashtable<String, List<ColumnMetadata>> cache)
  {
    this.cache = cache;
  }

  public String getOption(String name, String value)
  {
    return null;
  }

  public String[] listNames()
  {
    // Uses engine without a null check; the column list is copied into a new String array.
    List list = engine.getColumnNames();
    return (String[]) list.toArray(new String[list.size()]);
  }

  public String getName()
  {
    return "_query";
  }

  public void setBindings(java.util.Hashtable bindings)
  {
    // A null argument is ignored, so the previous bindings table stays in use.
    if (bindings != null)
      this.bindings = bindings;
  }

  public void regenerateHashcode()
  {
    hashcode = RandomIdGenerator.newRandomId();
  }
}
