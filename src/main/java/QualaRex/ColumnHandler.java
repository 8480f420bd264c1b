package QualaRex;

public abstract interface ColumnHandler
{
  /**
   * Callbacks for each column name of a row, given a column context.
   */
  public abstract void handleColumn(String name, ResponseAccessor row, ColumnContext context);
  
  public abstract ResponseAccessor[] resolveColumns(String name, ResponseAccessor row);
}
