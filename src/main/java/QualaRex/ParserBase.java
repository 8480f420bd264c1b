/*
 * Accepts incoming sockets as a server. Each socket is wrapped in a connection object that copies
 * this listener's settings, stored in the connections table under a key made from the socket's
 * hash code, and run on its own thread. Connections report back through disconnect, receiveData,
 * removeConnection, forgetConnection and reportError, which forward to the ProtocolListener4
 * extender when there is one. Outgoing calls find connections through getConnection, which throws
 * code 126 for unknown keys. shutdownAll stops listening, waits for the connections to be gated,
 * disconnects them, and waits until the table is empty.
 */
package QualaRex;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class ParserBase extends ListenerBase implements ConnectionManager
{
    /** Variable holds the maximum number of concurrent connections. */
    protected int                maxConnections = 100000;
    /**
     * Set while shutdownAll runs, so a second call returns at once; cleared when the shutdown
     * finishes.
     */
    private boolean shuttingDown = false;
 
    /** Variable indicating whether I have started in client mode. */
    protected boolean            clientMode = false;

    /** Variable holds the handler that receives the data written to connections. */
    protected SslProvider        handler = null;

    /** Map holds the list of connections. */
    public Hashtable             connections = new Hashtable();

    /**
     * IDs of connections that reported disconnect with code 0; shutdownAll waits until this list
     * is as long as the connection table.
     */
    public Vector                pendingConnections = new Vector();

    /** Variable holds the buffer handed to each new connection. */
    private byte[]               buffer = EMPTY_BYTES;

    /** Variable holds the auto-flush setting handed to each new connection. */
    private boolean              autoFlush = false;

    /** Variable holds the timeout handed to each new connection. */
    private int                  timeout = 0;

    /** Variable holds the maximum line length handed to each new connection. */
    private int                  maxLineLength = 2048;

    /** Variable holds the listener notified of connection events. */
    private ProtocolListener4 eventListener = null;


    /**
     *  Initializes a new instance of the ParserBase
     *  class using the specified extender.
     *
     *  @param  the object this instance is extending.
     */
    public ParserBase(Object extender,
                      Object parent)
    {
        super(extender, parent);

        // An extender implementing ProtocolListener4 receives every connection event; without one,
        // the events go nowhere.
        if (extender instanceof ProtocolListener4)
        {
            this.eventListener = (ProtocolListener4) extender;
        }

        this.setSocketTimeout(0);
        this.setInBufferSize(16384);
        this.setOutBufferSize(16384);
        this.useDefaultLocalHost = false;
        this.anyHostFallback = true;

        // An extender implementing SslProvider becomes the handler for writeString and writeBytes,
        // and the base class is set to server mode with SSL support.
        if (extender instanceof SslProvider)
        {
            // The extender passed us a handler.

            this.handler = (SslProvider) extender;
            super.setClientMode(false);
            this.sslSupported = true;
        }
    }

    @Override
    public void closeControl(boolean targetStatus)
    {
        // Turning the control off closes all connections first, unless the object is already
        // disposed.
        if (targetStatus && !this.disposed)
            this.shutdownAll();

        super.closeControl(targetStatus);
    }

    public void sendString(Object connectionID,
                           String data)
        throws CodedException2
    {
        // Text is encoded with the configured charset before it is written.
        this.getConnection(connectionID).writeBytes(this.charsetConfig.encode(data));
    }

    public void sendBytes(Object connectionID,
                          byte[] data)
        throws CodedException2
    {
        this.getConnection(connectionID).writeBytes(data);
    }

    public void sendLine(Object connectionId, String line)
        throws CodedException2
    {
        FirewallControl conn = this.getConnection(connectionId);
        // A CRLF is appended before encoding.
        byte[] data = this.charsetConfig.encode(line + "\r\n");
        conn.writeBytes(data);
    }

    /**
     *  Closes the connection with the specified ID.
     *
     *  @param  The ID of the connection to close.
     */
    public void closeConnection(Object connectionID)
        throws CodedException2
    {
        // Unknown IDs throw code 126 from getConnection; the connection is closed through
        // openConnection(false).
        FirewallControl conn = this.getConnection(connectionID);
        conn.openConnection(false);
    }          
    
    /**
     *  Flushes the connection with the specified ID.
     *
     *  @param  The ID of the connection to flush.
     */
    public void flushConnection(String connectionID)
    {
        // Looks up the connection and calls its close method.
        FirewallControl conn = this.getConnection(connectionID);
        conn.close();
    }                                

    /**
     *  Closes all connections.
     */
    public void shutdown()
        throws CodedException2
    {
        this.shutdownAll();
    }

    /**
     *  Closes all connections.
     */
    public void shutdownAll()
    {
        // The flag is tested and set under the lock so only one shutdown runs at a time. A failure
        // to stop listening is ignored so the shutdown carries on.
        synchronized (this.lock)
        {
            if (this.shuttingDown)
                return;

            this.shuttingDown = true;

            try
            {
                this.setListening(false);
            }
            catch (CodedException2 ex)
            {
            }
        }

        // The steps depend on this order: events are processed until the pending count catches up
        // with the table, each remaining connection is then told to disconnect, and events are
        // processed again until removeConnection has emptied the table.
        try
        {
            // Wait until all connections have been gated.
            while (this.pendingConnections.size() < Sync.count(this.connections))
                this.processEvents();

            // Disconnect each connection.
            ValueCursor e = Sync.keys((Hashtable)this.connections.clone());
            // Iterates over a clone of the table, since disconnecting can remove entries; keys
            // already removed are skipped.
            while (e.hasNext())
            {
                Object connKey = e.next();
                if (this.connections.containsKey(connKey))
                    this.getConnection(connKey).doConnect(false, false);
            }

            // Force each thread to complete.
            while (Sync.count(this.connections) > 0)
                this.processEvents();

            // Clear the pending connections.
            this.pendingConnections.clear();
        }        
        finally
        {
            // Cleared even when a step throws, so a later shutdown can still run.
            this.shuttingDown = false;
        }
    }

    public void restartConnection(Object connectionID)
        throws CodedException2
    {
        FirewallControl conn = this.getConnection(connectionID);
        // Writes the connection's pending data back out through the same connection.
        conn.writeBytes(conn.getPendingData());
    }

    /**
     *  Defines if the connection should be established as a client side
     *  connection.
     *
     *  @param  true, if the connection should be established as a client connection.
     */
    @Override
    public void setClientMode(boolean clientMode)
    {
        // Stores only this class's flag. The base class's client mode, which the SSL settings use,
        // changes only through the constructor and the SSLClientMode property.
        this.clientMode = clientMode;
    }

    /**
     *  Returns whether client mode is set.
     */
    @Override
    public boolean isClientMode()
    {
        return this.clientMode;
    }

    /**
     *  Override of the base method to support extended configuration values.
     *
     *  @param  the configuration object being inspected.
     *  @return the result value of the inspection.
     */
    @Override
    protected String accessProperty(ConfigEntry item)
        throws CodedException2
    {
        // Each known name reads or writes one setting: an item without a value returns the current
        // value as text; otherwise the value is applied and an empty string is returned. Names not
        // listed go to the base class.
        if (item.matchesName("MaxConnections"))
        {
            if (item.isValueless())
                return "" + this.getMaxConnections();
            else
                this.setMaxConnections(item.getInt());
        }
        else if (item.matchesName("MaxLineLength") || item.matchesName("DefaultMaxLineLength"))
        {
            // MaxLineLength and DefaultMaxLineLength are two names for the same setting.
            if (item.isValueless())
                return "" + this.getMaxLineLength();
            else
                this.setMaxLineLength(item.getInt());
        }
        else if (item.matchesName("SSLProvider"))
        {
            if (item.isValueless())
                return "" + this.getSslProvider();
            else
                this.setSslProvider(item.getValue());
        }
        else if (item.matchesName("SSLCipherStrength"))
        {
            if (item.isValueless())
                return "" + this.getSslCipherStrength();
            else
                this.setSslCipherStrength(item.getInt());
        }
        else if (item.matchesName("SSLEnabledProtocols"))
        {
            if (item.isValueless())
                return "" + this.getEnabledProtocols();
            else
                this.setEnabledProtocols(item.getInt());
        }
        else if (item.matchesName("SSLEnabledCipherSuites"))
        {
            if (item.isValueless())
                return this.getEnabledCipherSuites();
            else
                this.setEnabledCipherSuites(item.getRawValue());
        }
        else if (item.matchesName("SSLSecurityFlags"))
        {
            if (item.isValueless())
                return "" + this.getDefaultValue();
            else
                this.setEmptyHook(item.getInt());
        }
        else if (item.matchesName("SSLClientMode"))
        {
            // SSLClientMode reads and writes the base class's client mode, not the clientMode
            // field.
            if (item.isValueless())
                return "" + super.isClientMode();
            else
                super.setClientMode(item.getBoolean());
        }
        else if (item.matchesName("KeepAlive"))
        {
            if (item.isValueless())
                return "" + this.isTcpKeepAlive();
            else
                this.setTcpKeepAlive(item.getBoolean());
        }
        else if (item.matchesName("Linger"))
        {
            if (item.isValueless())
                return "" + this.isLinger();
            else
                this.setLinger(item.getBoolean());
        }
        else
        {
            return super.accessProperty(item);
        }

        return "";
    }

    public byte[] getBuffer()
    {
        return this.buffer;
    }

    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }

    public boolean isAutoFlush()
    {
        return this.autoFlush;
    }

    public void setAutoFlush(boolean autoFlush)
    {
        this.autoFlush = autoFlush;
    }

    public int getTimeout()
    {
        return this.timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public int getMaxLineLength()
    {
        return this.maxLineLength;
    }

    public void setMaxLineLength(int maxLineLength)
    {
        this.maxLineLength = maxLineLength;
    }

    @Override
    protected boolean hasConnectionSlot()
    {
        // A slot is free while the table holds fewer entries than maxConnections; with the default
        // of 100000, the 100001st concurrent connection finds none.
        return this.connections.size() < this.maxConnections;
    }

    /**
     *  Enables or disables listening; creates the socket first when
     *  listening is requested and the socket is not yet open.
     *
     *  @param  true requesting that the listener be enabled.
     */
    @Override
    public void setListening(boolean listen)
        throws CodedException2
    {
        // Only a switch from off to on with an auth mode other than 3 ensures an SSL provider
        // exists first.
        if (listen && !this.listening)
        {
            if (this.getAuthMode() != 3)
            {
                this.ensureSslProvider();
            }
        }

        super.setListening(listen);
    }

    /**
     *  Linking method between the acceptor and dispatcher.
     *
     *  @param  the socket to handle.
     *  @return true if the connection was accepted.
     */
    @Override
    protected boolean handleSocket(Socket socket)
        throws CodedException2
    {
        // The gate starts as whether a slot is free. The listener's onFlags callback may change
        // it, and its final value decides both acceptance and the return value.
        boolean[] flags = new boolean[] { this.connections.size() < this.maxConnections };

        // The remote host and port travel in notifyConnect's connectionID and suspendable
        // parameters.
        this.notifyConnect(Sync.getRemoteHost(socket), Sync.getRemotePort(socket), flags);

        if (flags[0])
        {
            // Create a connection wrapper.

            String connectionKey = socket.hashCode() + "";
            // The key is the socket's hash code as text, and all later lookups use it.
            FirewallControl conn = this.createConnection(socket, connectionKey);
            // Auto start stays off while settings are copied; it is set to the listening state
            // near the end.
            conn.setAutoStart(false);
            conn.setSocketTimeout(this.getTimeout());
            // The buffer setting is handed to the connection as its delimiter, and the auto-flush
            // setting as single-line mode.
            conn.setDelimiter(this.getBuffer());
            conn.setSingleLineMode(this.isAutoFlush());
            conn.setMaxLineLength(this.getMaxLineLength());

            // Set up default connection settings.

            conn.setLinger(this.isLinger());
            conn.setLingerTime(this.getLingerTime());
            conn.setKeepAliveTime(this.getKeepAliveTime());
            conn.setKeepAliveInterval(this.getKeepAliveInterval());
            conn.setTcpKeepAlive(this.isTcpKeepAlive());
            conn.setOutBufferSize(this.getOutBufferSize());
            conn.setInBufferSize(this.getInBufferSize());
            conn.setTcpNoDelay(this.isTcpNoDelay());
            conn.setMaxTransferRate(this.getMaxTransferRate());
            conn.setLocalHost(this.getLocalHost());
            conn.setLocalPort(this.getLocalPort());
            conn.setServerCertificate(this.getServerCertificate());
            conn.setEnabledCipherSuites(this.getEnabledCipherSuites());
            conn.setSslProtocol(this.getSslProtocol());
            conn.setSslProvider(this.getSslProvider());
            conn.setSslCipherStrength(this.getSslCipherStrength());
            conn.setEnabledCipherSuites(this.getEnabledCipherSuites());
            conn.setEnabledProtocols(this.getEnabledProtocols());
            conn.setEmptyHook(this.getDefaultValue());
            conn.setReuseSession(this.isReuseSession());
            conn.setAuthMode(this.getAuthMode());
            conn.setSslProvider(this.getSslProvider());
            // Accepted connections are always server side, whatever clientMode holds.
            conn.setClientMode(false);
            conn.setAutoStart(this.isListening());
            conn.setIncludeCertChain(this.isIncludeCertChain());
            conn.setRenegotiation(this.isRenegotiation());

            // Stash it in the collection of connections.

            Sync.put(this.connections, connectionKey, conn);

            // The connection is stored before its thread starts, so callbacks from that thread can
            // find it.
            new ConnectionThread(conn, this.daemonThreads).start();
        }

        return flags[0];
    }

    protected void runConnection(Object connection)
    {
        OfxConnection2 ofxConn = (OfxConnection2) connection;

        // Connecting runs while holding the connection's own lock.
        synchronized (ofxConn.lock)
        {
            ofxConn.doConnect(true, false);
        }
    }

    protected FirewallControl createConnection(Socket socket,
                                                 String key)
    {
        // Connections share this listener's lock, the same lock that guards the table lookups
        // here.
        return new OfxConnection2(this, socket, this.lock, key);
    }

    /**
     *  Sets the maximum allowed concurrent connections for this server.
     *
     *  @param  the maximum allowed connections
     */
    public void setMaxConnections(int max)
        throws CodedException2
    {
        synchronized (this.lock)
        {
            this.maxConnections = max;
        }
    }

    /**
     *  Gets the maximum allowed concurrent connections for this server.
     *
     *  @return the maximum allowed connections
     */
    public int getMaxConnections()
    {
        synchronized (this.lock)
        {
            return this.maxConnections;
        }
    }

    public Hashtable getConnections()
    {
        return this.connections;
    }

    protected FirewallControl getConnection(Object connKey)
        throws CodedException2
    {
        Object connItem = null;

        synchronized (this.lock)
        {
            // The lookup runs under the lock; a missing key throws code 126.
            connItem = Sync.get(this.connections, connKey);
        }

        if (connItem == null)
            throw new CodedException2(126, "Invalid connectionID.");

        return (FirewallControl) connItem;
    }

    protected void notifyConnect(String connectionID,
                                 int suspendable,
                                 boolean[] gate)
    {
        if (this.eventListener != null)
            this.eventListener.onFlags(connectionID, suspendable, gate);
    }

    public void disconnect(Object connectionId,
                           int suspendable,
                           String messageID)
    {
        if (this.connections.containsKey(connectionId))
        {
            // Code 0 marks the connection as gated for shutdownAll. Any other code removes it from
            // the table after the listener has been notified.
            if (suspendable == 0)
            {
                this.pendingConnections.add(connectionId);
            }

            // IDs are cast to String, which holds for the keys handleSocket creates.
            this.notifyDisconnect((String) connectionId, suspendable, messageID);

            if (suspendable != 0 && this.connections.containsKey(connectionId))
                this.connections.remove(connectionId);
        }
    }

    protected void notifyDisconnect(String connectionID,
                                    int code,
                                    String message)
    {
        if (this.eventListener != null)
            this.eventListener.onMessage(connectionID, code, message);
    }

    public void receiveData(Object connectionId,
                            byte[] data,
                            boolean suspendable)
    {
        this.notifyData((String) connectionId, data, suspendable);
    }

    protected void notifyData(String connectionID,
                              byte[] data,
                              boolean suspendable)
    {
        if (this.eventListener != null)
            this.eventListener.onData(connectionID, data, suspendable);
    }

    public void removeConnection(Object connectionId,
                                 int suspendable,
                                 String messageID)
    {
        if (this.connections.containsKey(connectionId))
        {
            // Invoke the callback and then destroy the connection record.
            this.notifyClose((String) connectionId, suspendable, messageID);

            // The pending entry and the table entry are removed together under the lock, after the
            // listener callback, so shutdownAll's final wait ends once every connection has passed
            // through here.
            synchronized (this.lock)
            {
                if (this.pendingConnections.contains(connectionId))
                    this.pendingConnections.removeElement(connectionId);

                this.connections.remove(connectionId);
            }
        }
    }

    protected void notifyClose(String connectionID,
                               int suspendable,
                               String messageID)
    {
        if (this.eventListener != null)
            this.eventListener.onEnd(connectionID, suspendable, messageID);
    }

    public void forgetConnection(Object connectionId)
    {
        this.notifyForget((String) connectionId);
    }

    /**
     * Forwarded to the listener's onLine callback.
     */
    public void notifyForget(String connectionID)
    {
        if (this.eventListener != null)
            this.eventListener.onLine(connectionID);
    }

    public void reportError(Object connectionId,
                            int suspendable,
                            String messageID)
    {
        // Pass this along.
        this.notifyError((String) connectionId, suspendable, messageID);
    }

    protected void notifyError(String connectionID,
                               int code,
                               String message)
    {
        // The message is prefixed with the connection ID and a colon.
        if (this.eventListener != null)
            this.eventListener.onError(connectionID, code, connectionID + ": " + message);
    }

    /**
     * Status reports not tied to a connection go out as errors under connection ID "0".
     */
    @Override
    public void onStatus(int code,
                            String message)
    {
        // Pass this along.
        this.notifyError("0", code, message);
    }

    public void writeString(Object connectionID,
                            String packet)
    {
        // Without an SslProvider handler, outgoing writes are dropped.
        if (this.handler != null)
            this.handler.sendLine((String) connectionID, packet);
    }

    public void writeBytes(Object connectionID,
                           byte[] packet,
                           String encoding,
                           String boundary,
                           String type,
                           boolean[] gates)
    {
        if (this.handler != null)
            this.handler.sendFormatted((String) connectionID, packet, encoding, boundary, type, gates);
    }

    /**
     *  Internal utility connection running thread.
     */
    class ConnectionThread
        extends Thread
    {
        private FirewallControl connection = null;

        public ConnectionThread(FirewallControl connection, boolean debug)
        {
            this.connection = connection;
            // The flag comes from daemonThreads; daemon threads do not keep the JVM running once
            // other threads end.
            this.setDaemon(debug);
        }

        @Override
        public void run()
        {
            ParserBase.this.runConnection(this.connection);
        }
    }
}
