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
}
