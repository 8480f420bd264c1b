package QualaRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Used to map metadata table results based on a specified select statement. The result set will contain only the columns specified.
 * Columns that map to functions or constants get generated metadata rows.
 */
public class ColumnMapper 
{
    /**
     * Output rows, one Hashtable per mapped column. This list is null until mapColumns or mapRows
     * runs.
     */
    public List<Hashtable> rows;
       
   /**
    * Holds the select-list aliases, index-aligned with upperColumnNames, which holds the
    * upper-cased names (of a qualified name, the column once its table is resolved).
    */
   private List<String> columnNames = new ArrayList<String>();
   private List<String> upperColumnNames = new ArrayList<String>();
   protected SelectStatement2 table;
   List<String> addedColumns = new ArrayList<String>();
   protected String[] columns;
   private OfxConnection metadata;
   /**
    * Counts the rows added. It also serves as the ordinal for generated rows and is reset to 0
    * after the select check.
    */
   int addedCount = 0;
       
   /**
    * Creates a new ColumnMapper.
    * @param columns                    The column metadata for the table. This should be obtained from a call to GetColumns().
    * @param columnsContent             The rows in the GetColumnsResponse.
    * @param table                      The table we are getting the columns from.
    * @param metadata                   The connection containing the metadata from this source.
    * @throws Exception
    */
   public ColumnMapper(ColumnInfo4[] columns, Hashtable<String,List<ColumnMetadata>> columnsContent, SelectStatement2 table, OfxConnection metadata)
     throws Exception
   {
      // The column-name array must be built before mapping, because mapColumns upper-cases it in
      // place.
      this(columns, metadata);
      this.table = table;
      // Aliases are loaded only for a plain SelectStatement. Otherwise the general branch of
      // mapColumns finds no names.
      if(table instanceof SelectStatement)
        loadTableColumns();
      mapColumns(columnsContent, table);
   }
   
      /**
    * Used to map a resultset per metadata request for each column.
    * @param columns                The column metadata for the table. This should be obtained from a call to GetColumns().
    * @param rows                   The rows to map.
    * @throws FunctionException
    */
   public ColumnMapper(ColumnInfo4[] columns, List<ColumnMetadata> rows, OfxConnection metadata)
     throws FunctionException
   {
      this(columns, metadata);
      this.mapRows(rows);
   }
       
   public ColumnMapper(ColumnInfo4[] columns, OfxConnection metadata)
   {
      // Only the names are kept, in the original order. They are upper-cased later, during
      // mapping.
      this.columns = new String[columns.length];
      int i = 0;
      for (ColumnInfo4 col : columns)
      {
         this.columns[i++] = col.name;
      }

      this.metadata = metadata;
   }  

   private void loadTableColumns() throws Exception
   {
       // Check for * in column list

       if(ColumnUtils.hasWildcardColumn((SelectStatement)table))
           return;

       // Entry i of columnNames and entry i of upperColumnNames come from the same select item.
       for(int i = 0; i<table.selectList.size(); i++)
       {
           ColumnRef column = table.selectList.get(i);
           columnNames.add(column.alias);
           upperColumnNames.add(column.name.toUpperCase());
       }

   }
   
   private void mapColumns(Hashtable<String,List<ColumnMetadata>> columnsContent, SelectStatement2 table)
     throws Exception
   {
      // Create the rows we are going to return
      rows = new ArrayList<Hashtable>();
      // With no metadata, the result is empty and the select-list check is skipped.
      if(columnsContent.size() < 1)
        return;
      
      for(int i = 0; i < columns.length; i++)
        columns[i] = columns[i].toUpperCase();
      
      if(table instanceof GetDeletedStatement)
      {
        // Keys are looked up in lower case, so columnsContent must be keyed by lower-cased table
        // name.
        List<ColumnMetadata> columnList = columnsContent.get(table.tableName.toLowerCase());
        if(table.selectList.size() > 0)
        {
          for(ColumnRef sExpr : table.selectList)
          {
            for(ColumnMetadata item : columnList)
            {
              String colName = item.getParameter("COLUMN_NAME");
              if(colName.equalsIgnoreCase(sExpr.name))
              {
                addMappedColumn(colName, colName, columns, rows, item);
                // Only the first match is used. A select item with no match is reported by the
                // final check.
                break;
              }
            }
          }
        }
        else
        {
          // Just add the key columns
          for(ColumnMetadata item : columnList)
          {
            // With an empty select list, only the key columns are returned.
            if(ProviderUtils.isTrueValue(item.getParameter("ISKEY")))
            {
              String colName = item.getParameter("COLUMN_NAME");
              addMappedColumn(colName, colName, columns, rows, item);
            }
           }
        }
      }
      else if((table.selectList.size() == 1) && table.selectList.get(0).name.equals("*"))
      {
        // A single "*" returns every column of the table, in metadata order, then those of each
        // joined table, named Table.Column.
        for(ColumnMetadata item: columnsContent.get(table.tableName.toLowerCase()) )
        {
          String colName = item.getParameter("COLUMN_NAME");
          addMappedColumn(colName, colName, columns, rows, item);
        }
        for(ColumnInfo join : table.joinList)
          for(ColumnMetadata item: columnsContent.get(join.tableName.toLowerCase()) )
          {
            String colName = join.tableName + "." + item.getParameter("COLUMN_NAME");
            addMappedColumn(colName, colName, columns, rows, item);
          }
      }
      else
      {
        // First see if the column is a function or constant, and if not lookup the column metadata.
        for(int cols = 0; cols < columnNames.size(); cols++)
        {
          String colName = columnNames.get(cols);
          String mappedName = upperColumnNames.get(cols);
          IdentityValue func = null;
          // The name is first looked up as a procedure, then as a constant, and only then as a
          // real column.
          if(this.metadata != null)
            func = this.metadata.getProcedure(colName);
          if(func != null)
          {
            // Manufactures a column for the function
            Expression2 exp = func.getExpression();
            
            // Default values
            String len = "";
            // The default length comes from the connection, or is 2000 when no connection is
            // given. The default scale is 6.
            if(this.metadata != null)
              len = this.metadata.getDefaultColumnSize()+"";
            else
              len = "2000";
            String scale = "6";
            
            if(exp instanceof NumericExpression)
            {
              NumericExpression numExp = (NumericExpression) exp;
              // A size of 0 or less keeps the default length. A negative scale keeps 6.
              if(numExp.size > 0)
                len = numExp.size + "";
              
              if(numExp.scale >= 0)
                scale = numExp.scale+"";
            }
              
            ColumnMetadata col = ColumnUtils.buildColumnRow(this.table.tableName, mappedName, len, addedCount, exp.dataType, false, false, null,
              "This column is automatically generated and maps to the formula " + exp.text, null, scale, false, null, false);
            addMappedColumn(colName, mappedName, columns, rows, col);     
          }
          else
          {
            // Check to see if this is a constant
            Token2 cnst = null;
            if(this.metadata != null)
              cnst = this.metadata.getConstant(colName);
            if(cnst == null)
            {
              String tableName = table.tableName;
              // Not a constant or function. Get the column metadata from the parent table.
              int indexOfDot = -1;
              // For a name like "T1.COL", the alias T1 is resolved to its table and the name
              // becomes "COL".
              if((indexOfDot = mappedName.indexOf('.')) > -1)
              {
                // The column is prefixed with the table name. Set it to the passed in table
                String nTable = mappedName.substring(0,indexOfDot);

                for ( Map.Entry<String,String> entry : this.table.aliases.entrySet() )
                {
                    String actualTableName = entry.getKey();
                    String tableAlias = entry.getValue();
                    // An empty alias falls back to the table name itself.
                    if(tableAlias == null || tableAlias.equals(""))
                      tableAlias = actualTableName;
                    if(tableAlias.equalsIgnoreCase(nTable))
                    {
                      tableName = entry.getKey();
                      mappedName = mappedName.substring(indexOfDot+1);
                      upperColumnNames.set(cols, mappedName);
                      break;
                    }
                }
              }

              // This fails if the resolved table has no entry in columnsContent.
              List<ColumnMetadata> columnList = columnsContent.get(tableName.toLowerCase());
              int existingColCount = columnList.size();
              for(int i = 0; i < existingColCount; i++)
              {
                ColumnMetadata item = columnList.get(i);
                // The comparison ignores case. If nothing matches, nothing is added here, and the
                // final check then throws 400.
                if(item.getParameter("COLUMN_NAME").equalsIgnoreCase(mappedName))
                  {
                    addMappedColumn(colName, mappedName, columns, rows, item);
                    break;
                  }
              }
            }
            else
            {
              String dataType = "string";
              if(cnst.kind == TokenType.Number)
              {
                // Figure out the type
                try
                {
                  // A numeric constant that parses as an int is typed int. Anything else, such as
                  // "1.5" or an out-of-range value, is typed double.
                  int i = Integer.parseInt(cnst.value);
                  dataType = "int";
                }
                catch(Exception e)
                {
                  dataType = "double";
                }
              }
              else if(cnst.kind == TokenType.Bool)
              {
                dataType = "bool";
              }
              
              // Manufactures a column for the constant
              ColumnMetadata col = ColumnUtils.buildColumnRow(table.tableName, mappedName, addedCount, dataType, false, false, 
                "This column ia automatically generated and maps to a constant." );
              addMappedColumn(colName, mappedName, columns, rows, col);
            }
          }
        }
      }

      // Make sure we contain all the columns requested in the SELECT.
      addedCount = 0;
      // Every select item must be found in addedColumns, ignoring case, either by its normalized
      // name or by its raw name. "*" is exempt.
      for(ColumnRef sExpr : table.selectList)
      {
          String column = ColumnInfo6.normalizeName(sExpr.name);
          if(addedColumns.contains(column.toUpperCase())
             || column.equals("*"))
          {
              continue;
          }
          else if(addedColumns.contains(sExpr.name.toUpperCase()))
            continue;
          else
            throw ErrorCodes.createExceptionWithDetail(400, "Column \"" + sExpr.name + "\" doesn't exist.");
      }
   }
   
   /**
    * Copies every input row, keeping only the requested columns.
    */
   private void mapRows(List<ColumnMetadata> columnsContent) throws FunctionException
   {
      // Create the rows we are going to return
      rows = new ArrayList<Hashtable>();
      if(columnsContent.size() < 1)
        return;
            
      for(int i = 0; i < columns.length; i++)
        columns[i] = columns[i].toUpperCase();
          
      for(ColumnMetadata item : columnsContent)
      {
        Hashtable newRow = new Hashtable();
        for(String col : columns)
        {  
            // COLUMN_NAME is always present as a key. Other columns are added only when their
            // value is non-null.
            if(col.equalsIgnoreCase("COLUMN_NAME"))
                newRow.put(col.toUpperCase(), item.getParameter(col));
            else
            {
                String val = item.getParameter(col);
                if(val != null)
                    newRow.put(col.toUpperCase(), val);
            }
        }
        rows.add(newRow);
      }     
   }
   
   private void addMappedColumn(String colName, String mappedName, String[] columns, List<Hashtable> rows, ColumnMetadata item)
     throws FunctionException
   {
      // addedColumns holds upper-cased names without duplicates. The row itself is still added
      // every time.
      if(!addedColumns.contains(mappedName.toUpperCase()))
        addedColumns.add(mappedName.toUpperCase());
        
      Hashtable row = new Hashtable();
      for(String col : columns)
      {
        // Name columns get colName, the alias, rather than the value from the metadata item.
        if(col.equalsIgnoreCase("COLUMN_NAME")
            || col.equalsIgnoreCase("ColumnName"))
        {
          row.put(col, colName);
        }
        else
        {
            if(item.getParameter(col) != null)
                row.put(col, item.getParameter(col));
        }
      }
      rows.add(row);
      addedCount++;
   }

    // Check to see if the current column exists in the list of columns
    // provided. If so return the actual column, otherwise the supplied
    // column name.
    protected String resolveColumnName(String columnName)
    {
        // Matching ignores case. An unknown name is returned unchanged.
        for(int i = 0; i<columnNames.size(); i++)
        {
            if(columnNames.get(i).equalsIgnoreCase(columnName))
                return upperColumnNames.get(i);
        }
        return columnName;
    }
  }
