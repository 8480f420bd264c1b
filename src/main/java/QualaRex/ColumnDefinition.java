package QualaRex;

/**
 * A column: either a parsed script attribute name (prefix:name#index, with wildcards and
 * @-attributes, from FileUtil2.parseName) or a table column of a CREATE TABLE statement or of
 * the information schema.
 */
public class ColumnDefinition
{
	// parsed attribute name: [prefix:]name[#[index]]
	public String prefix = null;
	public String name = null;
	public String fullName = null;
	public String indexText = null;
	public int index = 0;
	public boolean hasIndex = false;
	public boolean hasWildcard = false;
	public boolean isAttribute = false;

	// the same parts under the names the item classes read them by
	public String localName = null;
	public String namespace = null;
	/** Has an explicit index (name#2). */
	public boolean indexed = false;
	/** Has a value list marker (name# or name#2). */
	public boolean multiValued = false;
	public boolean isMultiValue = false;
	/** The explicit index, or -1 to append to the value list. */
	public int maxValues = -1;
	/** A meta attribute that can be read but not set. */
	public boolean meta = false;
	public boolean countAll = false;
	public boolean wildcard = false;
	public boolean isWildcard = false;
	/** For an item reference item.attr: the item and the attribute. */
	public String itemName = null;
	public String attributeName = null;

	// table column
	public String table = null;
	public String type = "";
	public String size = "";
	public boolean nullable = true;
	public boolean primaryKey = false;
	public boolean unique = false;
	public String autoIncrement = "";
	public String defaultValue = "";
	public int typeCode;
	public int length;
	public int fieldType;
	public int flags;
	public int decimals;
	public boolean readOnly;
	public String alias = null;
	public String originalTable = null;
	public String originalName = null;

	public ColumnDefinition()
	{
	}

	/**
	 * An information schema column.
	 */
	public ColumnDefinition(String table, String name, int typeCode, int length, int fieldType, int flags, int decimals, boolean readOnly)
	{
		this.table = table;
		this.name = name;
		this.typeCode = typeCode;
		this.length = length;
		this.size = String.valueOf(length);
		this.fieldType = fieldType;
		this.flags = flags;
		this.nullable = (flags & 1) == 0;
		this.decimals = decimals;
		this.readOnly = readOnly;
	}

	public ColumnDefinition(String table, String name, int typeCode, int length, int fieldType, int flags, int decimals)
	{
		this(table, name, typeCode, length, fieldType, flags, decimals, false);
	}

	/**
	 * An information schema column with its alias and original table and column names.
	 */
	public ColumnDefinition(String alias, String table, String originalTable, String name, String originalName, int typeCode, int length, int fieldType, int flags, int decimals)
	{
		this(table, name, typeCode, length, fieldType, flags, decimals, false);
		this.alias = alias;
		this.originalTable = originalTable;
		this.originalName = originalName;
	}

	/**
	 * Fills the second set of names from the parsed parts.
	 */
	void complete()
	{
		localName = name;
		namespace = prefix;
		multiValued = hasIndex;
		isMultiValue = hasIndex;
		indexed = hasIndex && indexText != null;
		maxValues = indexed ? index : -1;
		countAll = hasWildcard;
		wildcard = hasWildcard;
		isWildcard = hasWildcard;
		meta = hasWildcard;
		int dot = name == null ? -1 : name.indexOf('.');
		if (dot > 0)
		{
			itemName = name.substring(0, dot);
			attributeName = name.substring(dot + 1);
		}
		else
		{
			itemName = name;
			attributeName = name;
		}
	}

	/**
	 * The script data type of the column type (string, int, double, datetime, boolean ...).
	 */
	public String getRsbDataType()
	{
		String t = type == null ? "" : type.toLowerCase();
		if (t.contains("bool") || t.equals("bit"))
			return "boolean";
		if (t.contains("bigint") || t.equals("long"))
			return "long";
		if (t.contains("int"))
			return "int";
		if (t.contains("double") || t.contains("float") || t.contains("real"))
			return "double";
		if (t.contains("decimal") || t.contains("numeric") || t.contains("money"))
			return "decimal";
		if (t.contains("date") || t.contains("time"))
			return "datetime";
		return "string";
	}
}
