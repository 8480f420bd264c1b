/*
 * Turns the right-hand operand of a comparison into a value converted for the left-hand column,
 * and lists the distinct column names used in a function call tree. `evaluateValue` and
 * `evaluateWithSchema` both delegate to `evaluateTyped`, passing nulls for the pieces they lack.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryValues {

/**
 * Passes no schema, so the type map stays empty and the conversion gets a null type and a null
 * format.
 */
public static String evaluateValue(ComparisonCriteria condition, List<ColumnValue2> parameters) throws FunctionException {
  return (String)evaluateTyped(condition, parameters, null, null);
}

  public static Object evaluateWithSchema(ComparisonCriteria expr, List<ColumnValue2> parameters, List<ColumnMetadata> columns) throws FunctionException {	  
    return evaluateTyped(expr, parameters, columns, null);
  }
  
  /**
   * With a schema, builds a map from column name to data type and rejects a left operand that is
   * not a key. A variable on the right is replaced by the named parameter's value. With a schema,
   * a parameter whose type is not "string" is returned as its own object. Any other value has one
   * pair of enclosing quotes removed and is converted to the left column's type.
   */
  public static Object evaluateTyped(ComparisonCriteria expr, List<ColumnValue2> parameters, List<ColumnMetadata> columns, String format) throws FunctionException {
    Hashtable<String,String> typeMap = new Hashtable<String,String>();
    if (columns != null) {
          for (int i = 0; i < columns.size(); i++) {
            typeMap.put(columns.get(i).getParameter("columnname"), columns.get(i).getParameter("datatype"));
          }
          // The lookup is an exact, case-sensitive match on the schema's column names.
          if (!typeMap.containsKey(expr.leftOperand.value)) {
            throw new FunctionException("SQLParserUtil", "Invalid column name: " + expr.leftOperand.value + ". Column not found in the table schema.");
          }
    }

    String rawValue  = expr.rightOperand.value;

    // When no parameter matches, or its value is null, the variable's own text is used as the
    // value.
    if (expr.rightOperand.isVariable() && parameters != null) {
      ColumnValue2 colVal = ProviderUtils.findByName(parameters, expr.rightOperand.value);
      if (colVal != null && colVal.value != null) {
        if (columns != null && !colVal.typeName.toLowerCase().equals("string")) {
          ProviderUtils.convertValue(colVal.value.toString(), typeMap.get(expr.leftOperand.value), format);
          return colVal.value;
        }
        rawValue = colVal.value.toString();
      }
    }

    // Only one matching outer pair is stripped, so 'abc' becomes abc while 'abc" is left as is.
    if (rawValue.startsWith("'") && rawValue.endsWith("'") || 
        rawValue.startsWith("\"") && rawValue.endsWith("\"") ) {
      rawValue = rawValue.substring(1, rawValue.length()-1);
    } 
    return ProviderUtils.convertValue(rawValue, typeMap.get(expr.leftOperand.value), format);  
  }

  /**
   * Names come out in order of first appearance, depth first. Duplicates differing only in case
   * keep the first spelling, so Name then NAME gives ["Name"].
   */
  public static String[] extractColumnNames(FunctionCall functionSpec) throws FunctionException {
    Vector<String> orderedColumns = new Vector<String>();
    collectColumnNames(functionSpec, new Hashtable<String,String>(), orderedColumns);
    return orderedColumns.toArray(new String[orderedColumns.size()]);
  }

  private static void collectColumnNames(FunctionCall functionSpec, Hashtable<String,String> columnMap, Vector<String> orderedColumns) throws FunctionException {
    // A null call or null argument list contributes nothing, which also ends the recursion at leaf
    // calls.
    if (functionSpec == null || functionSpec.args == null) return;
    for (Object arg : functionSpec.args) {
      if (arg instanceof FunctionCall) collectColumnNames((FunctionCall)arg, columnMap, orderedColumns);
      else if (arg instanceof ColumnRef) {
        ColumnRef columnExpr = (ColumnRef)arg;
        if (columnExpr.kind == ItemKind.Column) {
          String columnName  = columnExpr.name;
          if (!StringUtil.isNullOrEmpty(columnName)) {
            String keyName = columnName.toUpperCase();
            if (!columnMap.containsKey(keyName)) {
              columnMap.put(keyName, columnName);
              orderedColumns.add(columnName);
            }
          }
        }
      }
    }
  }
}
