/*
 * Callback contract: act on a named column of a row, or resolve it into column rows.
 */
package QualaRex;

public abstract interface ColumnHandler
{
  public abstract void handleColumn(String name, ColumnMetadata row, ColumnContext context);
  
  public abstract ColumnMetadata[] resolveColumns(String name, ColumnMetadata row);
}
