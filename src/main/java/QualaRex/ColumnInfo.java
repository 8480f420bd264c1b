package QualaRex;

/**
 * <code>ColumnInfo</code> stores metadata about a column.
 */
public class ColumnInfo
{
	/**
	 * Plain public fields with no validation; callers fill and read them directly.
	 */
	public byte type;
	public int size;
	public String name;
	public boolean nullable;
	public boolean primaryKey;
	public boolean unique;
	public int precision;
    public int scale;

	/**
	 * Set when the entry describes a joined table of a SELECT: the join type (INNER, LEFT OUTER,
	 * NATURAL ...), the table token and name, and the ON condition.
	 */
	public String joinType;
	public Token2 tableToken;
	public String tableName;
	public Criteria condition;
}
