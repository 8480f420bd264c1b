/*
 * Exposes an in-memory list of records as a forward-only cursor whose column layout is derived
 * from the field names the records carry. The constructor fetches column metadata for the SQL
 * through the connection, checks the select list and builds the columns. next then steps through
 * the rows, and getValue reads the current row by column index. toResultSet passes the rows and
 * columns to JdbcFactory. After reset the row list is gone, so next and isPositioned return false.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ResultCursor
{
  private List<ColumnMetadata> columns = new ArrayList();
  private List<ColumnMetadata> rows = null;
  private List<ColumnMetadata> metadata = new ArrayList();
  private int rowIndex = -1;
  private String separator = ";";
  private Hashtable<Integer, Integer> columnCounts = new Hashtable();
  

  private OfxConnection connection;
  
  public ResultCursor(String sql, List<String> fieldList, List<ColumnMetadata> source, OfxConnection connection)
    throws FunctionException
  {
    rows = source;
    this.connection = connection;
    try
    {
      // A failed metadata lookup is ignored, leaving the empty list, so every column falls back to
      // the default size.
      metadata = connection.getTableInfo(sql, true);
    } catch (Exception e) {}
    
    
    // On flat connections, repeated fields collapse into one column.
    validateColumns(sql, fieldList, connection.isFlat());
  }
  
  public AbstractResultSet toResultSet()
    throws FunctionException
  {
    try {
      // Any failure is rethrown as a FunctionException named getQueryResultSet, carrying the
      // original message.
      return JdbcFactory.createQueryResult(rows, columns, connection);
    } catch (Exception e) { throw new FunctionException("getQueryResultSet", e.getMessage());
    }
  }
  
  private void validateColumns(String sql, List<String> fields, boolean stripBookmark) throws FunctionException
  {
    boolean asterisk = false;
    
    columns.clear();
    
    // An empty field list counts as "*". The field list is only checked here; the columns always
    // come from the rows.
    if ((fields.size() == 0) || (fields.indexOf("*") >= 0)) {
      asterisk = true;
    }
    if ((asterisk) && (fields.size() > 1)) {
      throw ErrorFactory.create("QueryException", "'*' must be the only column in the query when used.", new Object[0]);
    }
    buildColumns(sql, stripBookmark);
  }
  
  private void buildColumns(String sql, boolean stripBookmark) throws FunctionException
  {
    // With no rows there are no columns.
    if (rows.size() == 0) {
      return;
    }
    int pos = 0;
    List<String> columnNames = new ArrayList();
    ColumnMetadata row = null;
    

    for (int i = 0; i < rows.size(); i++) {
      row = rows.get(i);
      
      String[] names = row.getNames();
      
      for (int n = 0; n < names.length; n++) {
        ColumnMetadata col = null;
        String logicalName = names[n];
        int count = row.getCount(logicalName);
        // When stripping, any count above zero becomes 1, so repeated values appear as a single
        // plain column.
        count = stripBookmark ? count > 0 ? 1 : 0 : count;
        


        // A field with several values gets a "name#" column plus "name#1" to "name#n". For
        // example, a row with three tag values adds tag#, tag#1, tag#2 and tag#3, and a later row
        // with four adds only tag#4. Positions follow the order of first appearance.
        if (count > 1) {
          String lname = logicalName + "#";
          if (!columnNames.contains(lname)) {
            col = createColumn(sql, lname, pos++);
            columns.add(col);
            columnNames.add(lname);
          }
        }
        
        for (int j = 0; j < count; j++) {
          String name = count > 1 ? logicalName + "#" + StringUtil.intToString(j + 1) : logicalName;
          

          if (!columnNames.contains(name)) {
            col = createColumn(sql, name, pos++);
            columns.add(col);
            columnNames.add(name);
          }
        }
      }
    }
  }
  
  private ColumnMetadata createColumn(String sql, String name, int pos)
    throws FunctionException
  {
    // Metadata is matched on info:name ignoring case. A missing or empty info:columnsize defaults
    // to 2000, and every column is typed as string.
    ColumnMetadata ti = findMetadata(name);
    
    String colSize = null;
    if (ti != null) {
      colSize = ti.getValue("info:columnsize");
    }
    colSize = (colSize != null) && (colSize.length() > 0) ? colSize : "2000";
    
    return ColumnUtils.buildColumnRow(sql, name, colSize, pos, "string", false, true, null, "", "", "", false, null, false);
  }
  

  private ColumnMetadata findMetadata(String name)
    throws FunctionException
  {
    for (ColumnMetadata row : metadata) {
      String s = row.getValue("info:name");
      if (name.equalsIgnoreCase(s)) {
        return row;
      }
    }
    return null;
  }
  
  public boolean next() {
    if (rows == null) {
      return false;
    }
    // rowIndex starts at -1, so the first call moves to row 0; once past the end, next keeps
    // returning false.
    rowIndex += 1;
    return rowIndex < rows.size();
  }
  
  public boolean isPositioned() {
    if (rows == null) {
      return false;
    }
    if (rowIndex < 0)
      return false;
    if (rowIndex >= rows.size()) {
      return false;
    }
    return true;
  }
  
  public Object getValue(int index) throws Exception
  {
    // Needs a row selected by next; otherwise rowIndex is out of range for rows.get.
    if ((index < 0) || (index >= columns.size())) {
      throw new Exception("IndexOutOfRangeException");
    }
    String logicalName = columns.get(index).getValueAt("ColumnName", 0);
    ColumnMetadata row = rows.get(rowIndex);
    String value = null;
    
    int count = row.getCount(logicalName);
    if (count == 0) {
      value = null;
    } else if (count == 1) {
      value = row.getValue(logicalName);
    } else {
      // Several values are joined with the separator after each one, so "a" and "b" give "a;b;".
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < count; i++) {
        String v = row.getValueAt(logicalName, i);
        sb.append(v);
        sb.append(separator);
      }
      value = sb.toString();
    }
    
    return value;
  }
  
  public void reset() {
    // Clearing rows ends iteration. hasRows and rowCount dereference rows, so they must be called
    // before reset.
    rows = null;
    rowIndex = -1;
  }
  
  public boolean hasRows() {
    return rows.size() > 0;
  }
  
  public int rowCount() {
    return rows.size();
  }
}
