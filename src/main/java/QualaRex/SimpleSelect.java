package QualaRex;

/**
 * A T-SQL SELECT. source is the table it reads ("" when it has no FROM); raw marks a select of
 * variables (@name or @@name), answered from the session's variables instead of the driver.
 */
class SimpleSelect extends SelectStatement
{
	public String source;
	public boolean raw;

	/** Parses what follows the SELECT keyword. */
	public SimpleSelect(SqlTokenizer tokenizer) throws Exception
	{
		super(tokenizer);
		source = tableName == null ? "" : tableName;
		for (ColumnRef column : selectList)
		{
			if (column.name != null && column.name.startsWith("@"))
				raw = true;
		}
	}
}
