/*
 * Holds six string connection fields, all blank at construction and after reset, with static
 * helpers that copy one settings object into a new one and compare two settings field by field,
 * treating null as blank settings.
 */
package QualaRex;

public class ConnectionSettings2 implements Cloneable
{
	private String host = "";
	private String port = "";
	private String user = "";
	private String password = "";
	private String database = "";
	private String schema = "";

	public ConnectionSettings2()
	{
		reset();
	}

	public void reset()
	{
		host = "";
		user = "";
		port = "";
		password = "";
		database = "";
		schema = "";
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getSchema()
	{
		return schema;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the six field references into a new object, so the strings
		// themselves are shared.
		return super.clone();
	}

	public static ConnectionSettings2 copyOf(Object pResourceConfig)
	{
		// A null argument gives null rather than blank settings.
		if (pResourceConfig == null)
		{
			return null;
		}
		ConnectionSettings2 newOne = new ConnectionSettings2();
		// An object of any other type yields freshly blank settings instead of an error.
		if (pResourceConfig instanceof ConnectionSettings2)
		{
			ConnectionSettings2 source = (ConnectionSettings2) pResourceConfig;

			newOne.host = source.host;
			newOne.port = source.port;
			newOne.user = source.user;
			newOne.password = source.password;
			newOne.database = source.database;
			newOne.schema = source.schema;
		}
		return newOne;
	}

	public static boolean areEqual(Object pOne, Object pTwo)
	{
		// A null argument stands for blank settings, so null equals a freshly reset object; a
		// non-null argument of another type fails the cast with ClassCastException.
		ConnectionSettings2 c1 = pOne == null ? new ConnectionSettings2() : (ConnectionSettings2) pOne;
		ConnectionSettings2 c2 = pTwo == null ? new ConnectionSettings2() : (ConnectionSettings2) pTwo;

		// Each field is compared with equals, so a field set to null through a setter throws
		// NullPointerException when it is on the left side and compares unequal on the right.
		return c1.host.equals(c2.host) && c1.port.equals(c2.port) && c1.user.equals(c2.user)
				&& c1.password.equals(c2.password) && c1.database.equals(c2.database)
				&& c1.schema.equals(c2.schema);
	}
}
