package QualaRex;

import java.sql.SQLException;

/**
 * A column of a fixed-shape result (metadata results): its name, display size and java.sql.Types code.
 */
public class ColumnInfo4
{
	public String name;
	public int size;
	public int type;

	public ColumnInfo4(String name, int size, int type)
	{
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public String getClassName()
	{
		return ColumnUtils.toJavaClassName(type);
	}

	public String getTypeName() throws SQLException
	{
		return ColumnUtils.toSqlTypeName(type);
	}
}
