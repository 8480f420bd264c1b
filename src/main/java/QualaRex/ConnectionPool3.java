package QualaRex;

import java.util.Hashtable;

/**
 * The open connections of the process, by session id. MaxConnections caps how many may be open at
 * once; 0 or less is no cap.
 */
public class ConnectionPool3
{
	private static final ConnectionPool3 instance = new ConnectionPool3();
	private static int maxConnections = 0;

	private final Hashtable<String, OfxConnection> sessions = new Hashtable<String, OfxConnection>();

	public static ConnectionPool3 getInstance()
	{
		return instance;
	}

	public static void setMaxConnections(int value)
	{
		maxConnections = value;
	}

	public synchronized void register(String sessionId, OfxConnection connection) throws FunctionException
	{
		if (!sessions.containsKey(sessionId) && maxConnections > 0 && sessions.size() >= maxConnections)
			throw ErrorFactory.create("ConnectionException", "The maximum number of connections ({0}) is open.", new Object[] { maxConnections });
		sessions.put(sessionId, connection);
	}

	public synchronized void unregister(String sessionId)
	{
		sessions.remove(sessionId);
	}
}
