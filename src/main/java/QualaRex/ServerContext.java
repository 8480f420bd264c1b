package QualaRex;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MySQL wire server's shared state: the users, the databases (name and connection string),
 * the grants and the global variables, which every session reads; the sessions report their
 * events back here, and they go to the remoting server's log.
 */
abstract class ServerContext extends ConnectionManager2
{
	private RemotingServer owner;
	private Hashtable<String, UserAccount> users = new Hashtable<String, UserAccount>();
	private Map<String, String> databases = new LinkedHashMap<String, String>();
	private Hashtable<String, List<String>> grants = new Hashtable<String, List<String>>();
	private Hashtable<String, Integer> columnHashes = new Hashtable<String, Integer>();
	private SessionVariables sessionVariables;

	public ServerContext( Object parent, Object attrs )
	{
		super( parent, attrs );
		if ( parent instanceof RemotingServer ) owner = (RemotingServer) parent;
		sessionVariables = new SessionVariables( this );
	}

	/** The session for one accepted socket. */
	abstract ProtocolSession createHandler( Socket socket , String protocol);

	@Override
	protected AbstractTransfer createConnection( Socket sock, String conID )
	{
		ProtocolSession session = createHandler( sock, conID );
		// TLS is not offered: no certificate is handed to the MySQL listener.
		session.initialize( false );
		return session;
	}

	public void addUser( String name, String password )
	{
		users.put( name, new UserAccount( name, password ) );
	}

	public UserAccount findUser( String name )
	{
		return name == null ? null : users.get( name );
	}

	public void addDatabase( String name, String connection )
	{
		databases.put( name, connection );
	}

	public void grant( String database, String user )
	{
		List<String> granted = grants.get( user );
		if ( granted == null )
		{
			granted = new ArrayList<String>();
			grants.put( user, granted );
		}
		if ( !granted.contains( database ) ) granted.add( database );
	}

	/** The databases the user was granted, each with its connection string as the value. */
	public List<NameValuePair2> getColumns( String userName )
	{
		List<NameValuePair2> result = new ArrayList<NameValuePair2>();
		List<String> granted = grants.get( userName );
		for ( Map.Entry<String, String> db : databases.entrySet() )
		{
			if ( granted != null && granted.contains( db.getKey() ) ) result.add( new NameValuePair2( db.getKey(), db.getValue() ) );
		}
		return result;
	}

	public void setColumnHash( String sessionKey, int hash )
	{
		if ( sessionKey != null ) columnHashes.put( sessionKey, hash );
	}

	public SessionVariables getSessionVariables()
	{
		return sessionVariables;
	}

	public void variableChanged( String sessionId, String name, String value )
	{
		onLog( sessionId, 0, "SET " + name + " = " + value );
	}

	public boolean isReady()
	{
		return listening;
	}

	public void sendError( Object sink, int reqId, String message )
	{
		onError( sink, reqId, message );
	}

	public void onConnectionInfo( Object connId, int code, String message )
	{
		onLog( connId, code, message );
	}

	public void onDisconnected( Object connId, int code, String message )
	{
		onLog( connId, code, "Disconnected: " + message );
	}

	public void onDataIn( Object connId, byte[] data )
	{
		if ( owner != null ) owner.logDebug( "[" + connId + "] in: " + data.length + " bytes" );
	}

	public void onDataOut( Object connId, byte[] data )
	{
		if ( owner != null ) owner.logDebug( "[" + connId + "] out: " + data.length + " bytes" );
	}

	public void onLog( Object connId, int code, String message )
	{
		if ( owner != null ) owner.logInfo( "[" + connId + "] " + message );
	}

	public void onError( Object connId, int code, String message )
	{
		if ( owner != null ) owner.logError( "[" + connId + "] (" + code + ") " + message );
	}

	public void onMessage( Object connId, Object message )
	{
		onLog( connId, 0, String.valueOf( message ) );
	}
}
