/*
 * Exposes the comparisons in a statement's WHERE tree as a settings source named _where. listNames
 * returns each distinct compared column, lowercased, and getSetting returns the value a column is
 * compared with. Both walk the criteria tree recursively through logical nodes, stop at
 * comparisons and ignore other node types. Bound variables are resolved by name against the params
 * list given to the constructor, and getOption always returns null.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;

class WhereClause implements ConfigSource2 {
    private ColumnInfo6 query = null;
    private List<ColumnValue2> params = null;
    
    
    public WhereClause(ColumnInfo6 query, List<ColumnValue2> params) {
        this.query = query;
        this.params = params;
    }

    
    public String getName() {
        return "_where";
    }

    
    public String[] listNames() {
        // A missing statement or missing WHERE criteria yields an empty array rather than null.
        if (query.statement != null && query.statement.whereCriteria != null) {
            List list = new ArrayList();
            collectColumns(query.statement.whereCriteria, list);
            return (String[]) list.toArray(new String[0]);
        } else {
            return new String[0];
        }
    }
    
    private void collectColumns(Criteria node, List<String> list) {
        if (node instanceof ComparisonCriteria) {
            // Names are lowercased before the duplicate check, so Price and price count once.
            String columnName = ((ComparisonCriteria) node).leftOperand.value.toLowerCase();
            if (!list.contains(columnName)) {
                list.add(columnName);
            } 
        } else if (node instanceof LogicalExpression) {
            Criteria left = ((LogicalExpression) node).left;
            Criteria right = ((LogicalExpression) node).right;
            collectColumns(left, list);
            collectColumns(right, list);
        }
    	
    }

    
    public String getOption(String field, String def) {
        return null;
    }

    
    public String getSetting(String field) throws FunctionException {
        if (query.statement != null && query.statement.whereCriteria != null) {
            List list = new ArrayList();
            String columnName = field;
            int searchSeq = 1;
            int hashSignPos = -1;
            // "column#n" selects the n-th value of the column
            if ((hashSignPos = field.indexOf('#')) > -1) {
                columnName = field.substring(0, hashSignPos);
                // A non-numeric suffix makes parseInt throw NumberFormatException; an index below
                // 1 is raised to 1 on the next lines.
                searchSeq = Integer.parseInt(field.substring(hashSignPos + 1));
            }
            if (searchSeq < 1) {
                searchSeq = 1;
            }
            collectValues(query.statement.whereCriteria, params, columnName, list);
            if (list.size() <= 0) {
                return null;
            } else if (list.size() > 1) {
                if (searchSeq > list.size()) {
                    throw ErrorFactory.create(
                            "_where",
                            "Index out of range: The index must be between 1 and {0}.", 
                            new Object[] { Integer.valueOf(list.size()) }
                    );
                }
                return (String) list.get(searchSeq - 1);
            } else {
                return (String) list.get(0);
            }
        } else {
            return null;
        }
    }
    
    private void collectValues(Criteria node, List<ColumnValue2> params, String columnName, List<String> list) {
        if (node instanceof ComparisonCriteria) {
            ComparisonCriteria conditionExpr = (ComparisonCriteria) node;
            // The comparison ignores case on both sides, so the lowercasing does not change the
            // result.
            if (columnName.equalsIgnoreCase(conditionExpr.leftOperand.value.toLowerCase())) {
                if (conditionExpr.rightOperand.isVariable()) {
                    ColumnValue2 param = ListUtil.findByName(params, conditionExpr.rightOperand.value);
                    // A variable with no matching parameter adds nothing, while a parameter with a
                    // null value adds an empty string.
                    if (param != null) {
                        list.add(param.value == null ? "" : StringUtil.toText(param.value));
                    }
                } else {
                    list.add(conditionExpr.rightOperand.value);                        
                }
            }
        } else if (node instanceof LogicalExpression) {
            collectValues(((LogicalExpression) node).left, params, columnName, list);
            collectValues(((LogicalExpression) node).right, params, columnName, list);
        }
    }
    

}
