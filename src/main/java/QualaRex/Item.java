package QualaRex;

/**
 * One column of a MySQL result set, as its column-definition packet describes it: the label
 * its rows are keyed by, table and original table, name and original name, character set, length, type, flags and decimals.
 */
class Item
{
	private String label;
	private String table;
	private String originalTable;
	private String name;
	private String originalName;
	private int charsetId;
	private int columnLength;
	private int type;
	private int flags;
	private int decimals;

	public Item(String label, String table, String originalTable, String name, String originalName,
			int charsetId, int columnLength, int type, int flags, int decimals)
	{
		this.label = label;
		this.table = table;
		this.originalTable = originalTable;
		this.name = name;
		this.originalName = originalName;
		this.charsetId = charsetId;
		this.columnLength = columnLength;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	public String getLabel()
	{
		return label;
	}

	public String getTable()
	{
		return table;
	}

	public String getOriginalTable()
	{
		return originalTable;
	}

	public String getName()
	{
		return name;
	}

	public String getOriginalName()
	{
		return originalName;
	}

	public int getCharsetId()
	{
		return charsetId;
	}

	public int getColumnLength()
	{
		return columnLength;
	}

	public int getType()
	{
		return type;
	}

	public int getFlags()
	{
		return flags;
	}

	public int getDecimals()
	{
		return decimals;
	}

	public static Item copy(Item item)
	{
		return new Item(item.label, item.table, item.originalTable, item.name, item.originalName,
				item.charsetId, item.columnLength, item.type, item.flags, item.decimals);
	}

	/** A copy of the column under another name (SELECT ... AS alias). */
	public static Item withAlias(Item item, String name, String originalName)
	{
		return new Item(item.label, item.table, item.originalTable, name, originalName,
				item.charsetId, item.columnLength, item.type, item.flags, item.decimals);
	}
}
