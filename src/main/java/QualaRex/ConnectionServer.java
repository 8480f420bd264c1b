package QualaRex;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/** Server that accepts socket connections, optionally over SSL, and keeps track of them
by connection id. */

public class ConnectionServer extends ServerListener implements ConnectionManager { 
  /**
   * Only an upper limit. hasConnectionSlot and handleConnection compare the current table size against
   * it.
   */
  protected int       maxConnections = 100000; 
  private boolean     closing = false;

  protected boolean serverMode = false;

  /** Provider passed SSL related calls; set when the owner is an SslProvider. */
  protected SslProvider sslProvider = null;
  /** Contains the connection objects, keyed by connection id (the socket's hash code
  as a string). */
  public Hashtable     connections = new Hashtable();
  /** Ids of connections that disconnected without an error. */
  public Vector     closedIds = new Vector();

  /** Default bytes passed to each new connection. */
  private byte[]      defaultBytes = Constants.DEFAULT_BYTES;
  /** Flag passed to each new connection. */
  private boolean     secureFlag = false;
  /** Linger time passed to each new connection. */
  private int         lingerTime = 0;
  /** Maximum line length passed to each new connection. */
  private int         bufferSize = 2048;
  /** Message writer */
  private ValueWriter2   listener = null;

  /** Initializes a new instance of the <code>ConnectionServer</code>
    class.
    @param owner 
      A <code>ValueWriter2</code> that receives events, or an <code>SslProvider</code>.
    @param container
      Passed to the base class.
  */
  public ConnectionServer (Object owner, Object container) {
    super (owner, container);
    if (owner instanceof ValueWriter2) {
      listener = (ValueWriter2) owner;
    }
    setSocketTimeout (0);
    setInBufferSize (16384);
    setOutBufferSize (16384);

    useLocalHost = false;
    allowAnyAddress = true;
    if (owner instanceof SslProvider) {
       sslProvider = (SslProvider)owner;
       setClientMode (false);
       sslSupported = true;
    }
  } 

  @Override
  public void closeControl (boolean wasClean) {
     // Connections are closed only on a clean close of an object that has not been disposed. After
     // that the base class always runs.
     if (wasClean && !disposed) {
        closeAll();
     }
     super.closeControl (wasClean);
  }
  
  public void sendFileTo (Object connectionId, String data) throws EncodingException {
     getConnection (connectionId).sendFile (data);
  }

  public void sendBytes (Object connectionId, byte[] data) throws EncodingException {
     getConnection (connectionId).writeBytes (data);
  }

  public void sendLineCrlf (Object connectionId, String data) throws EncodingException {
     getConnection (connectionId).writeBytes (charsetConfig.encode (data + "\r\n"));
  }

  public void closeConnection (Object connectionId) throws EncodingException {
     getConnection (connectionId).openConnection (false);
  }

  public void disposeConnection (String connectionId) {
     getConnection (connectionId).close();
  }

  public void shutdownAll() throws EncodingException {
     closeAll();
  }
  /** Stops listening and closes all connections. */
  public void closeAll() {
     // The closing flag makes a re-entrant or concurrent closeAll return at once. Stopping the
     // listener is done under the lock, while the waiting loops below run outside it.
     synchronized (lock) {
        if (closing) {
           return;
        }
        closing = true;
        try {
           setActive (false);
        } catch (EncodingException ex) {};    
     }
     try {
        // Drains the connections that already reported a clean disconnect before the rest are
        // signalled to close.
        while (closedIds.size() < HashtableUtil.mapSize (connections)) {
           processEvents();
        }
        // A clone is iterated because connections remove themselves from the table while this loop
        // runs.
        Cursor connIds = HashtableUtil.keyIterator ((Hashtable)connections.clone());
        // signal each remaining connection to close
        while (connIds.advance()) {
           Object id = connIds.getCurrent();
           // A connection may have been removed since the clone was taken, and looking it up would
           // then throw.
           if (connections.containsKey (id)) {
              getConnection (id).doConnect (false, false);
           }
        }

        // wait until all connections are removed, then clear the list of ids
        while (HashtableUtil.mapSize (connections) > 0) {
           processEvents();
        }

        // closedIds is cleared and closing reset only after the table is empty, so ids from this
        // shutdown do not carry over.
        closedIds.clear();
     } finally {
        closing = false;
     }
  }

  public void setServerMode (boolean serverMode) {
     this.serverMode = serverMode;
  }

  public boolean isServerMode () {
     return serverMode;
  }

  @Override
  protected String accessProperty (ConfigEntry entry) throws EncodingException {
     if (entry.matchesName ("MaxConnections")) {
        if (entry.isValueless()) {
          return "" + getMaxConnections();
        } else {
          setMaxConnections (entry.getInt());
        }
     } else if (entry.matchesName("MaxLineLength") || entry.matchesName("DefaultMaxLineLength")) {
        if (entry.isValueless()) {
          return "" + getBufferSize();
        } else {
          setBufferSize (entry.getInt());
        }
     } else if (entry.matchesName ("SSLProvider")) {
        if (entry.isValueless()) {
          return "" + getSslProvider();
        } else {
          setSslProvider (entry.getValue());
        }
     } else if (entry.matchesName("SSLCipherStrength")) {
        if (entry.isValueless()) {
          return "" + getSslCipherStrength();
        } else {
          setSslCipherStrength (entry.getInt());
        }
     } else if (entry.matchesName("SSLEnabledProtocols")) {
        if (entry.isValueless()) {
          return "" + getEnabledProtocols();
        } else {
          setEnabledProtocols (entry.getInt());
        }
     } else if (entry.matchesName("SSLEnabledCipherSuites")) {
        if (entry.isValueless()) {
          return getEnabledCipherSuites();
        } else {
          setEnabledCipherSuites (entry.getRawValue());
        }
     } else if (entry.matchesName ("SSLSecurityFlags")) {
        if (entry.isValueless()) {
          return "" + getDefaultValue();
        } else {
          setEmptyHook (entry.getInt());
        }
     } else if (entry.matchesName ("SSLClientMode")) {
        if (entry.isValueless()) {
          return "" + isClientMode();
        } else {
          setClientMode (entry.getBoolean());
        }  
     } else if (entry.matchesName ("KeepAlive")) {
        if (entry.isValueless()) {
           return "" + isTcpKeepAlive();
        } else {
           setTcpKeepAlive (entry.getBoolean()); 
        }
     } else if (entry.matchesName("Linger")) {
        if (entry.isValueless()) {
           return "" + isLinger();
        } else {
           setLinger (entry.getBoolean());
        }
     } else {
        return super.accessProperty (entry);
     }
     return "";
  }


  /** Gets the default bytes passed to each new connection. */
  public byte[] getDefaultBytes() {
    return defaultBytes;
  }
  /** Sets the default bytes passed to each new connection. */
  public void setDefaultBytes (byte[] value) {
    defaultBytes = value;
  }
  /** Gets the flag passed to each new connection. */
  public boolean isSecureFlag() { 
    return secureFlag;
  }
  /** Sets the flag passed to each new connection. */
  public void setSecureFlag (boolean value) {
    secureFlag = value;
  }

  /** Gets the linger time passed to each new connection. */
  public int getLingerTime() { 
    return lingerTime;
  }
  /** Sets the linger time passed to each new connection. */
  public void setLingerTime (int value) {
    lingerTime = value;
  }
  /** Gets the maximum line length (MaxLineLength setting).*/
  public int getBufferSize() { 
    return bufferSize;
  }
  /** Sets the maximum line length (MaxLineLength setting).*/
  public void setBufferSize (int value) {
    bufferSize = value;
  }
  @Override
  protected boolean hasConnectionSlot() {
    return connections.size() < maxConnections; 
  }

  @Override
  public void setActive (boolean isActive) throws EncodingException { 
    // The SSL provider is set up only when starting, when not already started, and when the auth
    // mode is not 3.
    if (isActive && this.listening == false && getAuthMode () != 3) {
       ensureSslProvider();      
    } 
    super.setActive (isActive);   
  }
  
  @Override
  protected boolean handleConnection (Socket socket) throws EncodingException {
     // Holds the accept decision in an array so the listener called from notifyConnect can
     // overturn it.
     boolean[] ret = new boolean[] { connections.size() < maxConnections };

     this.notifyConnect (HashtableUtil.getRemoteHostAddress(socket),
         HashtableUtil.getRemotePort(socket), ret);
     if (ret[0]) {
        // The id is the socket's hash code as a string. Connection ids are therefore not
        // guaranteed unique.
        String connectionId =  "" + socket.hashCode();
         FirewallControl conn = createConnection (socket, connectionId);
         // Auto start is off while settings are copied and is set from isStarted further down.
         conn.setAutoStart (false);
          
        // copy this server's settings onto the new connection
        conn.setSocketTimeout (getLingerTime());
        conn.setDelimiter (getDefaultBytes());
        conn.setSingleLineMode (isSecureFlag());
        conn.setMaxLineLength (getBufferSize());

        conn.setLinger (this.isLinger());
        conn.setTcpNoDelay (this.isTcpNoDelay());
        conn.setKeepAliveInterval (this.getKeepAliveInterval());
        conn.setKeepAliveTime (this.getKeepAliveTime());
        conn.setTcpKeepAlive (this.isTcpKeepAlive());
        conn.setOutBufferSize (getOutBufferSize());
        conn.setInBufferSize (getInBufferSize());
        conn.setCloseStreamAfterTransfer (isCloseStreamAfterTransfer());
        conn.setMaxTransferRate (getMaxTransferRate());
        conn.setServerCertificate (getServerCertificate());
        
        conn.setEnabledCipherSuites (getEnabledCipherSuites());
        conn.setSslProtocol (getSslProtocol());
        conn.setSslProvider (getSslProvider());
        conn.setSslCipherStrength (getSslCipherStrength());
        conn.setEnabledCipherSuites (getEnabledCipherSuites());
        conn.setEnabledProtocols (getEnabledProtocols());
        conn.setEmptyHook (getDefaultValue());
        conn.setReuseSession (isReuseSession());
        conn.setAuthMode (getAuthMode());
        conn.setSslProvider (getSslProvider());
        // The connection is always set to server side, whatever this server's own client mode
        // setting is.
        conn.setClientMode (false);
        conn.setAutoStart (isListening());
        conn.setIncludeCertChain (this.isIncludeCertChain());

        conn.setRenegotiation (this.isRenegotiation());
        // The connection is stored in the table before its thread starts, so lookups by id work
        // from the first callback.
        HashtableUtil.mapPut (connections, connectionId, conn);

        ConnectionThread cs = new ConnectionThread (conn, daemonThreads);
        cs.start();
     }
     return ret[0];
  }

  protected void closeSocket (Object oConn) {
     FirewallControl conn = (FirewallControl) oConn;
     synchronized (conn.lock) {
        conn.doConnect (true, false);
     }    
  }

  protected FirewallControl createConnection (Socket socket, String connectionId) {
     return new OfxConnection2 (this, socket, lock, connectionId);
  }
  
  /** Sets the maximum number of connections that the server will accept. */
  public void setMaxConnections (int value) throws EncodingException {
    synchronized (lock) { 
      this.maxConnections = value;
    }
  }
  /** Gets the maximum number of connections that the server will accept. */
  public int getMaxConnections () {
    synchronized (lock) { 
      return maxConnections;
    }
  }

  /** Gets the table of connections keyed by connection id.
    @return The connection table.
*/
  public Hashtable getConnections() {
    return connections;
  }

  /** Returns the connection with the given id.
    @param connectionId
      A connectionID through which to retrieve the connection.
    @return The connection for the given id.
    @throws EncodingException if there is no connection with that id.
*/
  protected FirewallControl getConnection (Object connectionId) throws EncodingException {
     Object conn = null;
     synchronized (lock) {
        conn = HashtableUtil.mapGet (connections, connectionId);
     }
     if (conn == null) {
        // Code 126 is raised for any id that is not in the table, including one already removed.
        throw (new EncodingException(126, "Invalid connectionID."));
     } else {
        return (FirewallControl) conn;
     }
  }

  /** Passes a connection attempt to the listener, if any.

  @param clientIpAddress The IP address of the client.
  @param clientPort The port of the client.
  @param accept Holds true if the connection is to be accepted; the listener may change it.
*/
  protected void notifyConnect (String clientIpAddress, int clientPort, boolean[] accept) {
    if (listener != null) {
      listener.writeNamedFlags (clientIpAddress, clientPort, accept);
    }
  }

/** signals that the connection with the given connection ID has disconnected */
  public void disconnect (Object connectionId, int errorCode, String errorMessage) {
    if (connections.containsKey (connectionId)) {
      if (errorCode == 0) {
        // Only clean disconnects are recorded in closedIds, which closeAll counts while draining.
        closedIds.add (connectionId);
      }
      notifyDisconnect ((String)connectionId, errorCode, errorMessage);
      // Connections that failed with an error are removed here. Clean ones stay until
      // removeConnection.
      if (errorCode != 0 && connections.containsKey (connectionId)) {
        connections.remove (connectionId);
      }
    }
  }

  protected void notifyDisconnect (String id, int statusCode, String description) {
    if (listener != null) {
      listener.writeNamedString (id, statusCode, description);
    }
  }

  public void receiveData (Object connectionId, byte[] data, boolean fromConnection) {
    notifyBytes ((String)connectionId, data, fromConnection);
  }

  protected void notifyBytes (String connectionId, byte[] data, boolean fromConnection) {
    if (listener != null) {
      listener.writeBytesFlag (connectionId, data, fromConnection);
    }
  }

/** signals that the connection has been closed and removes it */
  public void removeConnection(Object connectionId, int errorCode, String errorDesc ) {
    if (connections.containsKey (connectionId)) {
      notifyClosed ((String)connectionId, errorCode, errorDesc);
      synchronized (lock) { 
        // closedIds is updated under the lock together with the table, so closeAll sees consistent
        // counts.
        if (closedIds.contains (connectionId)) {
          closedIds.removeElement (connectionId);
        }
        connections.remove (connectionId);
      }
    }
  }

  protected void notifyClosed (String connectionId, int errorCode, String errorMessage) {
    if (listener != null) {
      listener.writeNamedLabel (connectionId, errorCode, errorMessage);
    }
  }

/** passes the given connection id to the listener */
  public void forgetConnection (Object connectionId) {
    notifyMessage ((String)connectionId);
  }


  public void notifyMessage (String connectionId) {
    if (listener != null) {
      listener.writeName (connectionId);
    }
  }

/** logs an event that occurred within the given connection */
  public void reportError(Object connectionId, int severity, String message) {
    notifyEvent ((String)connectionId, severity, message);
  }


  protected void notifyEvent (String connectionId, int severity, String message) {
    if (listener != null) {
      listener.writeNamedAlias (connectionId, severity, connectionId + ": " + message);
    }
  }


  @Override
  public void onStatus (int statusCode, String statusDescription) {
    // Status events from the server itself use "0" as their connection id.
    notifyEvent ("0", statusCode, statusDescription);
  }
  
  public void writeString (Object id, String data) {
     if (sslProvider != null) {
        sslProvider.sendLine ((String)id, data);
     }
  } 
  
  public void writeBytes (Object id, byte[] content, String from, String to, String mime, boolean[] callerRetval) {
     if (sslProvider != null) {
        sslProvider.sendFormatted ((String)id, content, from, to, mime, callerRetval); 
     }
  }

   /**
    * One thread per accepted connection. run hands the connection to closeSocket, which calls
    * doConnect(true, false) on it under the connection's own lock.
    */
   class ConnectionThread extends Thread {
      private FirewallControl connection = null;
      public ConnectionThread (FirewallControl connection, boolean daemon) {
         this.connection = connection;
         setDaemon (daemon);
      }
      @Override
      public void run() {
         closeSocket (connection);
      }
   }
}
