/*
 * Answers a fixed set of property names with text drawn from the parsed statement in a
 * TableLookup. The answers include the statement's SQL and its select source, table names, select
 * columns, where criteria, sort and group lists, limit and offset, bound parameter lists, and
 * column lists for bulk operations. resolveColumn passes the name to resolveValue, which
 * dispatches on it case-insensitively and returns an empty string for unknown names or when any
 * exception is thrown. The private helpers write select-list formulas and the criteria tree
 * recursively into the caller's buffer.
 */
package QualaRex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryPropertyResolver extends QueryFilterValidator
{
  public static final String TABLE = "Table";
  public static final String JOIN_TABLE = "JoinTable";
  public static final String TEMP_SELECT_TABLE = "TempSelectTable";
  public static final String QUERY = "Query";
  public static final String INSERT_SELECT = "InsertSelect";
  public static final String UPSERT_SELECT = "UpsertSelect";
  public static final String UPDATE_SELECT = "UpdateSelect";
  public static final String DELETE_SELECT = "DeleteSelect";
  public static final String ALIASED_QUERY = "AliasedQuery";
  public static final String MS_QUERY = "MSQuery";
  public static final String CRITERIA = "Criteria";
  public static final String CRITERIAQ = "Criteriaq";
  public static final String ORDER_BY = "OrderBy";
  public static final String ORDER_BYQ = "OrderByq";
  public static final String GROUP_BY = "GroupBy";
  public static final String GROUP_BYQ = "GroupByq";
  public static final String LIMIT = "Limit";
  public static final String OFFSET = "Offset";
  public static final String SELECT_COLUMNS = "SelectColumns";
  public static final String PARAMETER_NAMES = "ParameterNames";
  public static final String PARAMETER_VALUES = "ParameterValues";
  public static final String PARAMETER_DATA_TYPES = "ParameterDataTypes";
  public static final String IS_JOIN = "IsJoin";  
  public static final String IS_SCHEMA_ONLY = "IsSchemaOnly";
  public static final String NULL_UPDATES = "NullUpdates";
  public static final String BULK_OPERATION_COLUMNS = "BulkOperationColumns";
  public static final String TEMP_TABLE_COLUMNS = "TempTableColumns";

  /**
   * Lists the property names offered to callers; JoinTable and MSQuery are resolved by
   * resolveValue but are not in this list.
   */
  @Override
  public List<String> getColumnNames()
  {
    List names = new ArrayList();
    names.add(TABLE);
    names.add(TEMP_SELECT_TABLE);
    names.add(QUERY);
    names.add(INSERT_SELECT);
    names.add(UPSERT_SELECT);
    names.add(UPDATE_SELECT);
    names.add(DELETE_SELECT);
    names.add(ALIASED_QUERY);
    names.add(CRITERIA);
    names.add(CRITERIAQ);
    names.add(ORDER_BY);
    names.add(ORDER_BYQ);
    names.add(GROUP_BY);
    names.add(GROUP_BYQ);
    names.add(LIMIT);
    names.add(OFFSET);
    names.add(SELECT_COLUMNS);
    names.add(PARAMETER_NAMES);
    names.add(PARAMETER_VALUES);
    names.add(PARAMETER_DATA_TYPES);
    names.add(IS_JOIN);
    names.add(IS_SCHEMA_ONLY);
    names.add(NULL_UPDATES);
    names.add(BULK_OPERATION_COLUMNS);
    names.add(TEMP_TABLE_COLUMNS);
    return names;
  }

  @Override
  public String resolveColumn(String columnName, TableLookup tableLookup) throws FunctionException
  {
    // Delegates to resolveValue, which catches exceptions and turns them into empty text.
    String resolved = "";

    resolved = resolveValue(columnName, tableLookup);

    return resolved;
  }

  /**
   * Each branch builds its text from tableLookup.table, the parsed statement for the current
   * request; the first branch whose test passes decides the result.
   */
  private String resolveValue(String columnName, TableLookup tableLookup)
  {
    String resolved = "";
    StringBuffer buffer = null;

    try
    {
      List columns = tableLookup.columns;

      // This test comes before any name test, so whenever the select has a subquery every name
      // resolves to "". tableLookup.table is also left pointing at the subquery's statement for
      // later calls on the same lookup.
      if (tableLookup.table.getSelect() != null && tableLookup.table.getSelect().subquery != null)
      {
        tableLookup.table = ColumnInfo6.fromQuery(tableLookup.table.getSelect().subquery);
      }
      else if (columnName.equalsIgnoreCase(QUERY))
      {
        // Query returns the stored query text unchanged, while AliasedQuery below regenerates SQL
        // from the parsed statement.
        return tableLookup.table.getQueryText();
      }
      else if (columnName.equalsIgnoreCase(INSERT_SELECT))
      {
        if (tableLookup.table.getInsertSelect() != null && tableLookup.table.getInsertSelect().getSelectSource() != null)
        {
          return tableLookup.table.getInsertSelect().getSelectSource().toSql();
        }
        else
        {
          resolved = "";
        }
      }
      else if (columnName.equalsIgnoreCase(UPSERT_SELECT))
      {
        if (tableLookup.table.getUpsert() != null && tableLookup.table.getUpsert().getSelectSource() != null)
        {
          return tableLookup.table.getUpsert().getSelectSource().toSql();
        }
        else
        {
          resolved = "";
        }
      }
      else if (columnName.equalsIgnoreCase(UPDATE_SELECT))
      {
        if (tableLookup.table.getUpdate() != null && tableLookup.table.getUpdate().getSelectSource() != null)
        {
          return tableLookup.table.getUpdate().getSelectSource().toSql();
        }
        else
        {
          resolved = "";
        }
      }
      else if (columnName.equalsIgnoreCase(DELETE_SELECT))
      {
        if (tableLookup.table.getDelete() != null && tableLookup.table.getDelete().getSelectSource() != null)
        {
          return tableLookup.table.getDelete().getSelectSource().toSql();
        }
        else
        {
          resolved = "";
        }
      }
      else if (columnName.equalsIgnoreCase(TEMP_SELECT_TABLE))
      {
        // Looks for a select source in the order insert-select, delete, update, upsert and returns
        // the first one's table name.
        if (tableLookup.table.getInsertSelect() != null && tableLookup.table.getInsertSelect().getSelectSource() != null)
        {
          return tableLookup.table.getInsertSelect().getSelectSource().tableName;
        }
        else if (tableLookup.table.getDelete() != null && tableLookup.table.getDelete().getSelectSource() != null)
        {
          return tableLookup.table.getDelete().getSelectSource().tableName;
        }
        else if (tableLookup.table.getUpdate() != null && tableLookup.table.getUpdate().getSelectSource() != null)
        {
          return tableLookup.table.getUpdate().getSelectSource().tableName;
        }
        else if (tableLookup.table.getUpsert() != null && tableLookup.table.getUpsert().getSelectSource() != null)
        {
          return tableLookup.table.getUpsert().getSelectSource().tableName;
        }
        else
        {
          resolved = "";
        }
      }
      else if (columnName.equalsIgnoreCase(ALIASED_QUERY))
      {
        return tableLookup.table.toSql();
      }
      else if (columnName.equalsIgnoreCase(MS_QUERY))
      {
        try
        {
          // Reparses the raw query text and rewrites it in the msQuery dialect; if parsing or
          // formatting throws, the unchanged text is returned instead.
          ColumnInfo6 ts_table = ColumnInfo6.create(tableLookup.table.getQueryText(), true);

          SqlDialect msAccessDialect = SqlDialect.msQuery;

          return msAccessDialect.format(ts_table);
        }
        catch (Exception e)
        {
          return tableLookup.table.getQueryText();
        }
      }
      else if (columnName.equalsIgnoreCase(SELECT_COLUMNS))
      {
        buffer = new StringBuffer();
        if (tableLookup.table != null && tableLookup.table.getSelect() != null && tableLookup.table.getSelect().columns != null)
        {
          // Shared with appendLeafColumns so that each column is listed once across the whole
          // select list; for example, "SELECT a, b, a, 1" gives "a,b".
          List columnNames = new ArrayList();

          Iterator iterator = tableLookup.table.getSelect().columns.iterator();
          while(iterator.hasNext())
          {
            ColumnRef tColumn = (ColumnRef)iterator.next();

            // Constants add nothing. A formula naming a schema procedure is written as a full
            // call, while any other formula contributes only the columns it reads.
            if (tColumn.kind == ItemKind.Constant)  {} else if (tColumn.kind == ItemKind.Formula)
            {
              FunctionCall ff = (FunctionCall)tColumn;
              if (tableLookup.schema.getProcedure(ff.name) != null)
              {
                appendFunctionCall(ff, buffer);
              }
              else
              {
                appendLeafColumns((FunctionCall)tColumn, buffer, columnNames);
              }
            }
            else if (columnNames.contains(tColumn.name) == false)
            {
              columnNames.add(tColumn.name);

              if (buffer.length() > 0)
              {
                buffer.append(",");
              }

              buffer.append(tColumn.name);
            }
          }
        }
        
        if (buffer.length() == 0)
        {
          // For select statements that only use constants.

          buffer.append("*");
        }

        resolved = buffer.toString();
      }
      else if (columnName.equalsIgnoreCase(CRITERIA) || columnName.equalsIgnoreCase(CRITERIAQ))
      {
        // The q variants wrap column names in square brackets.
        boolean quoted = columnName.equalsIgnoreCase(CRITERIAQ);
        StringBuilder criteria = new StringBuilder();
        
        if (tableLookup.table != null && tableLookup.table.getSelect() != null && tableLookup.table.getSelect().whereCriteria != null)
        {
        	// Parameter values come from tableLookup.orderings and data types from
        	// tableLookup.columns; select-list aliases are mapped back to their column names.
        	appendCriteria(tableLookup.table.getSelect().whereCriteria, criteria, tableLookup.orderings, columns, tableLookup.table.getSelect().columns, quoted);
        }

        resolved = criteria.toString();
        // appendCriteria wraps the whole tree in one outer pair of parentheses, which is dropped
        // here: "((a = 1) AND (b = 2))" becomes "(a = 1) AND (b = 2)".
        if (resolved.length() > 2)
        {
          resolved = resolved.substring(1, resolved.length() - 1);
        }
      }
      else if (columnName.equalsIgnoreCase(ORDER_BY) || columnName.equalsIgnoreCase(ORDER_BYQ))
      {
        TableRef sort = null;
        boolean quoted = columnName.equalsIgnoreCase(ORDER_BYQ);
        StringBuilder column = new StringBuilder();
        if (tableLookup.table.getSelect() != null && tableLookup.table.getSelect().orderByList != null)
        {
          Iterator sortResults = tableLookup.table.getSelect().orderByList.iterator();
          int iterateCount = 0;
          while(sortResults.hasNext())
          {
            sort = (TableRef)sortResults.next();
            // Post-increment lets the first item skip the separator.
            if (iterateCount ++ != 0)
            {
              column.append(", ");
            }

            if (quoted)
            {
              column.append("[" + sort.alias + "]");
            }
            else
            {
              column.append(sort.alias);
            }

            // Any order other than Asc is written as DESC, giving for example "[name] ASC, [id]
            // DESC".
            column.append(" " + ((sort.expr == SortOrder.Asc) ? "ASC" : "DESC"));
          }
        }
        resolved = column.toString();
      }
      else if (columnName.equalsIgnoreCase(GROUP_BY) || columnName.equalsIgnoreCase(GROUP_BYQ))
      {
        Token2 token = null;
        boolean quoted = columnName.equalsIgnoreCase(GROUP_BYQ);
        StringBuilder column = new StringBuilder();
        if (tableLookup.table.getSelect() != null && tableLookup.table.getSelect().groupByList != null)
        {
          Iterator tokenResults = tableLookup.table.getSelect().groupByList.iterator();
          int iterateCount = 0;
          while(tokenResults.hasNext())
          {
            token = (Token2)tokenResults.next();
            if (iterateCount ++ != 0)
            {
              column.append(", ");
            }

            if (quoted)
            {
              column.append("[" + token.value + "]");
            }
            else
            {
              column.append(token.value);
            }
          }
        }
        resolved = column.toString();
      }
      else if (columnName.equalsIgnoreCase(LIMIT))
      {
        resolved = "";
        // A negative count means no limit was given, so the result stays "".
        if (tableLookup.table != null && tableLookup.table.getSelect() != null && tableLookup.table.getSelect().limitRows >= 0)
        {
          resolved = "" + tableLookup.table.getSelect().limitRows;
        }
      }
      else if (columnName.equalsIgnoreCase(OFFSET))
      {
        resolved = "";
        if (tableLookup.table != null && tableLookup.table.getSelect() != null && tableLookup.table.getSelect().offsetRows >= 0)
        {
          resolved = "" + tableLookup.table.getSelect().offsetRows;
        }
      }
      else if (columnName.equalsIgnoreCase(PARAMETER_NAMES))
      {
        resolved = "";
        if (tableLookup.orderings == null)
        {
          return resolved;
        }

        // The name, value and data-type lists all walk orderings in the same order, so entry i of
        // each belongs together. Building the value list by string concatenation turns a null
        // value into the text "null".
        for (int p = 0; p < tableLookup.orderings.size(); p ++)
        {
          if (p > 0)
          {
            resolved += ",";
          }
          
          ColumnValue2 nv = tableLookup.orderings.get(p);
          resolved += nv.name;
        }
      }
      else if (columnName.equalsIgnoreCase(PARAMETER_VALUES))
      {
        resolved = "";
        if (tableLookup.orderings == null)
        {
          return resolved;
        }

        for (int p = 0; p < tableLookup.orderings.size(); p ++)
        {
          if (p > 0)
          {
            resolved += ",";
          }
          
          ColumnValue2 nv = tableLookup.orderings.get(p);
          resolved += nv.value;
        }
      }
      else if (columnName.equalsIgnoreCase(PARAMETER_DATA_TYPES))
      {
        resolved = "";
        if (tableLookup.orderings == null)
        {
          return resolved;
        }

        for (int p = 0; p < tableLookup.orderings.size(); p ++)
        {
          if (p > 0)
          {
            resolved += ",";
          }
          
          ColumnValue2 nv = tableLookup.orderings.get(p);
          resolved += nv.typeName;
        }
      }
      else if (columnName.equalsIgnoreCase(TABLE))
      {
        resolved = "";
        if (tableLookup != null)
        {
          // The first statement kind present wins, checked in the order select, insert, upsert,
          // delete, update, then the generic statement.
          if (tableLookup.table.getSelect() != null)
          {
            resolved = tableLookup.table.getSelect().tableName;
          }
          else if (tableLookup.table.getInsert() != null)
          {
            resolved = tableLookup.table.getInsert().tableName;
          }
          else if (tableLookup.table.getUpsert() != null)
          {
            resolved = tableLookup.table.getUpsert().tableName;
          }
          else if (tableLookup.table.getDelete() != null)
          {
            resolved = tableLookup.table.getDelete().tableName;
          }
          else if (tableLookup.table.getUpdate() != null)
          {
            resolved = tableLookup.table.getUpdate().tableName;
          }
          else if (tableLookup.table.statement != null)
          {
            resolved = tableLookup.table.statement.tableName;
          }
        }
      }
      else if (columnName.equalsIgnoreCase(IS_JOIN))
      {
        resolved = "";
        if (tableLookup != null)
        {
          // The result is "true" only when the select has a non-empty join list.
          resolved = "false";
          if (tableLookup.table.getSelect() != null && tableLookup.table.getSelect().joinList != null && tableLookup.table.getSelect().joinList.size() > 0)
          {
            resolved = "true";
          }
        }
      }
      else if (columnName.equalsIgnoreCase(JOIN_TABLE))
      {
        resolved = "";
        if (tableLookup != null)
        {
          // With no join the result is the text "false", not an empty string.
          resolved = "false";
          if (tableLookup.table.getSelect() != null && tableLookup.table.getSelect().joinList != null && tableLookup.table.getSelect().joinList.size() > 0)
          {
            Iterator iterator = tableLookup.table.getSelect().joinList.iterator();
            while(iterator.hasNext())
            {
              ColumnInfo joinTable = (ColumnInfo)iterator.next();

              if (resolved.length() > 0)
              {
                resolved += ",";
              }

              // Overwritten each time, so only the last join table is returned.
              resolved = joinTable.tableName;
            }
          }
        }
      }
      else if (columnName.equalsIgnoreCase(IS_SCHEMA_ONLY))
      {
        // Kind 2 marks a schema-only request.
        if (tableLookup.kind == 2)
        {
          resolved = "true";
        }
        else
        {
          resolved = "false";
        }
      }
      else if (columnName.equalsIgnoreCase(NULL_UPDATES))
      {
        buffer = new StringBuffer(200);

        if (tableLookup.table.getUpdate() != null)
        {
          Iterator iterator = tableLookup.table.getUpdate().selectList.iterator();
          while (iterator.hasNext())
          {
            ColumnRef value = (ColumnRef)iterator.next();

            boolean candidate = false;
            // An assignment counts as a null update when it has no value, holds the NULL token, or
            // is a variable whose parameter is missing or null. For example, "SET a = NULL, b =
            // @p, c = 1" with @p null gives "a,b".
            if (value.literal == null || value.literal.equals(Token2.NULL_TOKEN))
            {
              candidate = true;
            }
            else if (value.literal.isVariable())
            {
              ColumnValue2 nv = ProviderUtils.findByName(tableLookup.orderings, value.literal.value);
              if (nv == null || nv.value == null)
              {
                candidate = true;
              }
            }

            if (candidate == true)
            {
              if (buffer.length() > 0)
              {
                buffer.append(",");
              }

              buffer.append(value.name);
            }            
          }
        }
        resolved = buffer.toString();
      }
      else if (columnName.equalsIgnoreCase(BULK_OPERATION_COLUMNS))
      {
        List operationColumns = null;
        // These are the target columns of the bulk statement, taken from the first of
        // insert-select, update or upsert that has a select source. Each is bracketed, as in
        // "[id],[name]".
        if (tableLookup.table.getInsertSelect() != null && tableLookup.table.getInsertSelect().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getInsertSelect().getColumnNames();
        }
        else  if (tableLookup.table.getUpdate() != null && tableLookup.table.getUpdate().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getUpdate().getColumnNames();
        }
        else if (tableLookup.table.getUpsert() != null && tableLookup.table.getUpsert().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getUpsert().getColumnNames();
        }
        if (operationColumns != null)
        {
          StringBuilder bulkInsertColumns = new StringBuilder();
          Iterator iterator = operationColumns.iterator();
          while (iterator.hasNext())
          {
            String operationColumn = (String)iterator.next();
            if (bulkInsertColumns.length() > 0)
            {
              bulkInsertColumns.append(",");
            }
            bulkInsertColumns.append("[" + operationColumn + "]");
          }
          resolved = bulkInsertColumns.toString();
        }
        else
        {
          resolved = "";
        }
      }
      else  if (columnName.equalsIgnoreCase(TEMP_TABLE_COLUMNS))
      {
        List operationColumns = null;
        // Unlike BulkOperationColumns, these are the columns of the select source itself, and a
        // delete with a select source also counts.
        if (tableLookup.table.getInsertSelect() != null && tableLookup.table.getInsertSelect().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getInsertSelect().getSelectSource().getColumnNames();
        }
        else  if (tableLookup.table.getUpdate() != null && tableLookup.table.getUpdate().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getUpdate().getSelectSource().getColumnNames();
        }
        else  if (tableLookup.table.getUpsert() != null && tableLookup.table.getUpsert().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getUpsert().getSelectSource().getColumnNames();
        }
        else  if (tableLookup.table.getDelete() != null && tableLookup.table.getDelete().getSelectSource() != null)
        {
          operationColumns = tableLookup.table.getDelete().getSelectSource().getColumnNames();
        }
        if (operationColumns != null)
        {
          StringBuilder bulkInsertColumns = new StringBuilder();
          Iterator iterator = operationColumns.iterator();
          while (iterator.hasNext())
          {
            String operationColumn = (String)iterator.next();
            if (bulkInsertColumns.length() > 0)
            {
              bulkInsertColumns.append(",");
            }
            bulkInsertColumns.append("[" + operationColumn + "]");
          }
          resolved = bulkInsertColumns.toString();
        }
      }
      else
      {
        resolved = "";
      }
    }
    catch (Exception e)
    {
      // Any failure, including a missing table or select, yields "" rather than an exception.
      resolved = "";
    }

    return resolved;
  }

  /**
   * Walks nested formulas depth-first and adds each non-formula argument's name once. colNames is
   * the caller's list, so names already seen earlier in the select list are skipped.
   */
  private void appendLeafColumns(FunctionCall func, StringBuffer csString, List colNames)
  {
    Iterator iterator = func.getSubFormulas().iterator();
    while (iterator.hasNext())
    {
      ColumnRef param = (ColumnRef)iterator.next();

      if (param instanceof FunctionCall)
      {
        appendLeafColumns((FunctionCall)param, csString, colNames);
      }
      else if (colNames.contains(param.name) == false)
      {
        colNames.add(param.name);

        if (csString.length() > 0)
        {
          csString.append(",");
        }

        csString.append(param.name);
      }
    }
  }

  private void appendFunctionCall(FunctionCall func, StringBuffer csString)
  {
    // The leading comma separates this call from items already in the buffer.
    if (csString.length() > 0)
    {
      csString.append(",");
    }

    boolean firstItem = true;
    csString.append(func.name + "(");
    Iterator iterator = func.getSubFormulas().iterator();
    while (iterator.hasNext())
    {
      ColumnRef param = (ColumnRef)iterator.next();

      // A nested formula is written whole by the recursive call and separated like any other
      // argument.
      if (param instanceof FunctionCall)
      {
        if (firstItem == false)
        {
          csString.append(",");
        }
        else
        {
          firstItem = false;
        }

        // A fresh buffer starts empty, so the nested call adds no leading comma of its own; for
        // example, f(a, g(b)) is written "f(a,g(b))".
        StringBuffer nested = new StringBuffer();
        appendFunctionCall((FunctionCall)param, nested);
        csString.append(nested);
      }
      else 
      {
        if (firstItem == false)
        {
          csString.append(",");
        }
        else
        {
          firstItem = false;
        }

        csString.append(param.name);
      }
    }

    csString.append(")");
  }

  /**
   * Renders the criteria tree with every node in parentheses. Logical nodes come out as "(left AND
   * right)", and every other node is cast to ComparisonCriteria.
   */
  private void appendCriteria(Criteria criteriaExpr, StringBuilder criteria, List<ColumnValue2> parameters, List<ColumnMetadata> selectColumns, List<ColumnRef> columnRefs, boolean quoted) throws FunctionException
  {
    if (criteriaExpr instanceof LogicalExpression)
    {
      LogicalExpression le = (LogicalExpression)criteriaExpr;

      criteria.append("(");
      appendCriteria(le.left, criteria, parameters, selectColumns, columnRefs, quoted);
      criteria.append(" ");
      // Operators other than And and Or add no keyword between the two sides.
      switch(le.operator)
      {
      case And:
        criteria.append("AND ");
        break;
      case Or:
        criteria.append("OR ");
        break;
      default:
        break;
      }

      appendCriteria(le.right, criteria, parameters, selectColumns, columnRefs, quoted);
      criteria.append(")");
    }
    else
    {
      ComparisonCriteria ce = (ComparisonCriteria)criteriaExpr;
      String columnName = ce.leftOperand.value;
      // The loop has no break, so if several plain select columns share the alias, the last one's
      // name is used.
      for (ColumnRef colRef : columnRefs)
      {
        if (colRef instanceof FunctionCall)
        {
          continue;
        }
        if (colRef.alias.equals(columnName))
        {
          columnName = colRef.name;
        }
      }

      // Each comparison gets its own parentheses, e.g. "([price] > 10)" when quoted.
      criteria.append("(");
      if (quoted)
      {
        criteria.append("[" + columnName + "]");
      }
      else
      {
        criteria.append(columnName);
      }

      // The operator is upper-cased, so "like" is written as "LIKE".
      criteria.append(" ").append(ce.operator.toUpperCase()).append(" ");

      Token2 rhs = ce.rightOperand;
      // A variable right operand is replaced by its parameter's value when one is bound.
      if (ce.rightOperand.isVariable() && parameters != null)
      {
        ColumnValue2 nv = ProviderUtils.findByName(parameters, ce.rightOperand.value);
        if (nv != null && nv.value != null)
        {
          // Default to string unless the column's system data type says otherwise.
      	  TokenType tokenType = TokenType.Str;
          String dataType = "string";
          for (ColumnMetadata md : selectColumns)
          {
            if (md.getParameter("ColumnName") != null && StringCodec2.textEquals(md.getParameter("ColumnName"), columnName))
            {
              // Only the first metadata entry whose ColumnName matches is used.
              dataType = md.getParameter("SystemDataType").toLowerCase();
              break;
            }
          }
          
          // A value for a system data type other than "string" is written unquoted only when it
          // is a valid number.
          if (!dataType.equals("string") && isNumeric((String)nv.value))
          {
        	  tokenType = TokenType.Number;
          }
          
          // For example, value "5" for a column with SystemDataType "int" becomes a Number token,
          // while "abc" stays a string token.
          rhs = new Token2((String)nv.value, tokenType);
        }
      }
      
      // The operand is still a variable here only when no bound value was found, and then its own
      // text is written.
      if (rhs.isVariable())
      {
        criteria.append(rhs.value);
      }
      else
      {
        criteria.append(SqlTokenizer.toSql(rhs, IdentifierQuoter.DEFAULT));
      }

      criteria.append(")");
    }
  }

  /**
   * Accepts anything BigDecimal can parse, such as "-2.5" or "1e3", but not "12a" or an empty
   * string.
   */
  private static boolean isNumeric(String value)
  {
    try
    {
      new BigDecimal(value);
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }
}
