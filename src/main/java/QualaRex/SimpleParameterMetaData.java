package QualaRex;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Parameter metadata of a prepared statement that knows only how many parameters it has: every
 * parameter is an IN parameter bound as text.
 */
public class SimpleParameterMetaData implements ParameterMetaData
{
	private int count;

	public SimpleParameterMetaData(int count)
	{
		this.count = count;
	}

	private void check(int param) throws SQLException
	{
		if (param < 1 || param > count)
			throw new SqlStateException(ErrorFactory.format("Invalid parameter index [{0}]", param));
	}

	public int getParameterCount() throws SQLException
	{
		return count;
	}

	public int isNullable(int param) throws SQLException
	{
		check(param);
		return parameterNullableUnknown;
	}

	public boolean isSigned(int param) throws SQLException
	{
		check(param);
		return false;
	}

	public int getPrecision(int param) throws SQLException
	{
		check(param);
		return 0;
	}

	public int getScale(int param) throws SQLException
	{
		check(param);
		return 0;
	}

	public int getParameterType(int param) throws SQLException
	{
		check(param);
		return Types.VARCHAR;
	}

	public String getParameterTypeName(int param) throws SQLException
	{
		check(param);
		return "VARCHAR";
	}

	public String getParameterClassName(int param) throws SQLException
	{
		check(param);
		return String.class.getName();
	}

	public int getParameterMode(int param) throws SQLException
	{
		check(param);
		return parameterModeIn;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SqlStateException(ErrorFactory.format("Feature is not supported."));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
