package QualaRex;

/**
 * One entry of a column filter such as "table=col1,-col2".
 */
public class ColumnDirective {
	public String tableName;
	public String columnName;
	public DirectiveAction action;
}
