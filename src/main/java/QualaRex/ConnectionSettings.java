package QualaRex;

/**
 * Contains data for the connection.
 */
public class ConnectionSettings implements Cloneable
{
	/**
	 * When attached, the target is the source of truth for the getters.
	 */
	private ConnectionSettings2 target = null;
	
	private String user;
	private String host;
	private String database;
	private String schema;
	private int port = 0;

	/**
	 * Creates a new ConnectionSettings object.
	 */
	public ConnectionSettings()
	{
		this.schema = "";
		this.database = "";
		this.host = "";
		this.user = "";
		this.port = 0;
	}
	
	/**
	 * Connects this instance to the target so that changes 
	 * are reflected in both the target and the settings (this class).
	 * 
	 * @param p The parser that receives any changes to the settings.
	 */
	public void attach(ConnectionSettings2 p)
	{
		target = p;
		// Attaching pushes the values stored here to the target.
		target.setDatabase(database);

		target.setHost(host);
		target.setPort(String.valueOf(port));
		target.setUser(user);
		target.setSchema(schema);
	}
	
	/**
	 * Returns the target.
	 * 
	 * @return the target.
	 */
	public ConnectionSettings2 getTarget()
	{
		return target;
	}

	/**
	 * Sets the user name.
	 * 
	 * @param user The user name. 
	 * @throws CodedException2 If there is an error setting the database user name.
	 */
	public void setUser(String user) throws CodedException2
	{
		// The target is updated first, so if it throws, the local value is left unchanged.
		if(target != null)
		{
			target.setUser(user);
		}
		
		this.user = user;
	}
	
	/**
	 * Sets the host name.
	 * 
	 * @param host The host name.
	 * @throws CodedException2 If an error occurs.
	 */
	public void setHost(String host) throws CodedException2
	{
		if(target != null)
		{
			target.setHost(host);
		}
		
		this.host = host;
	}

	/**
	 * Sets the database name.
	 * 
	 * @param database The name of the database. 
	 * @throws CodedException2 If an error occurs.
	 */
	public void setDatabase(String database) throws CodedException2
	{
		if(target != null)
		{
			target.setDatabase(database);
		}
		
		this.database = database;
	}

	
	/**
	 * Sets the current schema.
	 * 
	 * @param schema The current schema.
	 * @throws CodedException2 If the schema cannot be changed.
	 */
	public void setSchema(String schema) throws CodedException2
	{
		if(target != null)
		{
			target.setSchema(schema);
		}
		
		this.schema = schema;
	}

	/**
	 * Sets the port.
	 * 
	 * @param port The port.
	 * @throws CodedException2 If an error occurs.
	 */
	public void setPort(int port) throws CodedException2
	{
		if(target != null)
		{
			target.setPort(String.valueOf(port));
		}
		
		this.port = port;
	}
	
	/**
	 * Gets the user name.
	 * 
	 * @return The user name.
	 */
	public String getUser()
	{
		return target == null ? user : target.getUser();
	}

	/**
	 * Gets the host name.
	 * 
	 * @return The host name.
	 */
	public String getHost()
	{
		return target == null ? host : target.getHost();
	}

	/**
	 * Gets the database name.
	 * 
	 * @return The database.
	 */
	public String getDatabase()
	{
		return target == null ? database : target.getDatabase();
	}

	/**
	 * Gets the current schema context.
	 * 
	 * @return The schema context.
	 */
	public String getSchema()
	{
		return target == null ? schema : target.getSchema();
	}

	/**
	 * Gets the port.
	 * 
	 * @return The port.
	 */	
	public int getPort()
	{
		return target == null ? port : Integer.parseInt(target.getPort());
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
    {
       return super.clone();
    }
}
