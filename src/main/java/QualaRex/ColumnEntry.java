/*
 * Holds a column name, an expression string and an integer type code as a mutable value object.
 * The no-argument constructor leaves both strings null and the type at -1, the same value as
 * UNSET, and getName, getValue and getKind return those three fields.
 */
package QualaRex;

public class ColumnEntry {
    private String columnName;
    private String expression;
    private int dbType;
    public static final int UNSET = -1;

    public ColumnEntry() {
        columnName = null;
        expression = null;
        dbType = -1;
    }

    public ColumnEntry(String columnName, String expr, int dbType) {
        this.columnName = columnName;
        this.expression = expr;
        this.dbType = dbType;
    }

    public String getName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return expression;
    }

    public void setExpression(String expr) {
        expression = expr;
    }

    public int getKind() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }
}
