package QualaRex;

/**
 * A column of a table as its script's info describes it (the values as given, unparsed).
 */
class ColumnInfo3
{
	public String name;
	public String alias;
	public String dataType;
	public String columnSize;
	public String description;
	public String isKey;
	public String value;
	public String isReadOnly;
}
