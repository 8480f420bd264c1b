package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Socket server that keeps track of multiple client connections.
 */
public class ConnectionManager2 extends AbstractSocketServer {

    /**
    *An error code indicating the connectionID is invalid.
    */
    public static final int ERROR_INVALID_CONNECTION = 126;
    /**
     *An error code indicating the connection has hit the limit set in maxConnections.
     */
    public static final int ERROR_CONNECTION_LIMIT = 105;
    /**
    *An error code indicating the connection is shutting down.
    */
    public static final int ERROR_SHUTDOWN = 108;

    /**
     * The limit is compared against connections.size() on accept, not against connectionCount.
     */
    protected int maxConnections = 100000;
    protected int connectionCount = 0;
    private boolean closing = false;
    protected boolean acceptingConnections = false;

    protected SessionCallback eventSink = null;

    public Hashtable connections = new Hashtable();
    /**
     * All accepted connections receive this same buffer reference.
     */
    private byte[] buffer = DEFAULT_BUFFER;
    private boolean clientMode = false;
    private int idleTimeout = 0;
    private int maxLineLength = 2048;
    private MessageSink listener = null;


    /**
     * Creates a new ConnectionManager with the specified listener and synchronization object.
     * @param listener The listener for notifications.
     * @param sync The synchronization object to use to lock internal values.
     */
    public ConnectionManager2(Object listener, Object sync) {
        super(listener, sync);
        if (listener instanceof MessageSink) {
            this.listener = (MessageSink)listener;
        }

        // Default socket settings.
        setTimeout(0);
        // These buffer sizes are copied to each connection when it is accepted.
        setInBufferSize(16384);
        setOutBufferSize(16384);
        useDefaultHost = false;
        allowPortFallback = true;

        // Only a SessionCallback listener enables the onValue and onRequest events; a listener may
        // be both a MessageSink and a SessionCallback.
        if (listener instanceof SessionCallback) {
            eventSink = (SessionCallback)listener;
            setSslClientMode(false);
            sessionCallbackEnabled = true;
        }
    }


    /**
     * Sets the closed state; when it becomes closed, all clients are closed first.
     * @param value The new state.
     */
    @Override
    public void setClosed(boolean value) {
        // Clients are closed only on the transition from open to closed, before the base class
        // changes its state.
        if (value && !closed) {
            closeAll();
        }

        super.setClosed(value);
    }


    /**
     * Queues text to be sent over a connection.
     * @param connID The connection to work with.
     * @param data The data to queue to be sent.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void send(Object connID, String data) throws ErrorUtil {
        getConnection(connID).sendText(data);
    }

    /**
     * Passes the connection's data to the specified stream.
     * @param connID The connection to work with.
     * @param outStream The stream to write to.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void downloadTo(Object connID, OutputStream outStream) throws ErrorUtil {
        getConnection(connID).downloadTo(outStream);
    }


    /**
     * Queue additional data and to be sent to the client
     * identified by connID.
     * @param connID The connection to work with.
     * @param data The data to queue to send.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void sendBytes(Object connID, byte[] data) throws ErrorUtil {
        getConnection(connID).sendBytes(data);
    }

    /**
     * Queue the data from the specified source stream to the
     * client identified by connID.
     * @param connID The connection to work with.
     * @param inStream The input stream which provides the data.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void uploadFrom(Object connID, InputStream inStream) throws ErrorUtil {
        getConnection(connID).uploadFrom(inStream);
    }

    /**
     * Queue a line of data, followed by CRLF, to be sent to
     * the client specified by connID.
     * @param connID The connection to work with.
     * @param data The string to queue to be sent.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void sendLine(Object connID, String data) throws ErrorUtil {
        getConnection(connID).sendBytes(StringCodec2.toBytes(data + "\r\n"));
    }


    /**
     * Flushes the data queued on a connection.
     * @param connID The connection to work with.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void flushConnection(Object connID) throws ErrorUtil {
        getConnection(connID).flush(false);
    }

    /**
     * Aborts an existing connection.
     * @param connID The connection to work with.
     */
    public void abort(String connID) {
        // An unknown ID throws ErrorUtil 126 from getConnection, even though this method declares
        // no exception.
        getConnection(connID).abort();
    }

    /**
     * Disconnects all clients.
     * @exception ErrorUtil
     */
    public void disconnectAll() throws ErrorUtil {
        closeAll();
    }


    /**
     * Closes all clients.
     */
    public void closeAll() {
        // Don't accept any more connections.
        synchronized (syncRoot) {
            // The closing flag makes concurrent or reentrant calls return at once instead of
            // closing clients twice.
            if (closing) {
                return;
            }
            closing = true;

            try {
                // Listening is stopped first so no new connection is added while the existing ones
                // are being closed.
                setListening(false);
            } catch (ErrorUtil ex) {
            }
        }

        try {
            // Iteration runs over a snapshot because connections remove themselves from the live
            // table while closing.
            Hashtable con = (Hashtable)connections.clone();

            // Disconnect all current connections.
            ValueCursor dce = Sync.keys(con);
            while (dce.hasNext()) {
                Object connection = dce.next();
                // An entry may already have gone between taking the snapshot and this check, which
                // avoids the 126 error from getConnection.
                if (connections.containsKey(connection)) {
                    getConnection(connection).close(false, false);
                }
            }

            // Wait for connections to be terminated by their threads.
            while (Sync.size(connections) > 0) {
                waitForEvents();
            }

            // The count is reset because fireEnd and fireMessage may not have balanced it during
            // shutdown.
            connectionCount = 0;

        } finally {
            // The flag is cleared in finally so a later closeAll can run even if this one throws.
            closing = false;
        }
    }


    /**
     * Re-applies the connection's certificate.
     * @param connID The connection to work with.
     * @exception ErrorUtil
     */
    public void resetConnection(Object connID) throws ErrorUtil {
        AbstractTransfer pc = getConnection(connID);
        // Setting the certificate to its own current value makes the connection apply it again.
        pc.setCertificate(pc.getCertificate());
    }


    /**
     * Authenticates a client connection.
     * @param connID The connection to authenticate.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    public void authenticate(Object connID) throws ErrorUtil {
        getConnection(connID).authenticate();
    }


    /**
     * Sets the server object to accept connections.
     * @param accept boolean indicating if we should accept connections.
     */
    @Override
    public void setAccepting(boolean accept) {
        acceptingConnections = accept;
    }

    /**
     * Gets whether the server should accept connections.
     * @return boolean indicating if the server is accepting connections.
     */
    @Override
    public boolean isAccepting() {
        return acceptingConnections;
    }

    /**
     * Gets or sets a configuration setting.
     * @param config The configuration setting.
     * @return The string value of the setting, or an empty string when it was set.
     * @exception ErrorUtil
     */
    @Override
    protected String handleSetting(Setting config) throws ErrorUtil {
        if (config.matches("MaxConnections")) {
            if (config.isGet()) {
                // Settings that are read return their value as a string; settings that are written
                // fall through to return an empty string.
                return "" + getMaxConnections();
            } else {
                setMaxConnections(config.getInt());
            }
        } else if (config.matches("MaxLineLength") || config.matches("DefaultMaxLineLength")) {
            if (config.isGet()) {
                return "" + getMaxLineLength();
            } else {
                setMaxLineLength(config.getInt());
            }
        } else if(config.matches("SSLProvider")) {
            if (config.isGet())
                return ""+getSslProvider();
            else
                setSslProvider(config.getValue());
        } else if(config.matches("SSLCipherStrength")) {
            if (config.isGet())
                return ""+getSslCipherStrength();
            else
                setSslCipherStrength(config.getInt());
        } else if(config.matches("SSLEnabledProtocols")) {
            if (config.isGet())
                return ""+getSslEnabledProtocols();
            else
                setSslEnabledProtocols(config.getInt());
        } else if(config.matches("SSLEnabledCipherSuites")) {
            if (config.isGet())
                return getSslEnabledCipherSuites();
            else
                setSslEnabledCipherSuites(config.getString());
        } else if(config.matches("SSLSecurityFlags")) {
            if (config.isGet())
                return ""+getSslSecurityFlags();
            else
                setSslSecurityFlags(config.getInt());
        } else if(config.matches("SSLClientMode")) {
            if (config.isGet())
                return ""+getSslClientMode();
            else
                setSslClientMode(config.getBoolean());
        } else {
            // Names not handled here are passed to the base class, which returns its own result.
            return super.handleSetting(config);
        }
        return "";
    }

    // Properties

    /**
     * Gets the buffer passed to new connections.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Sets the buffer passed to new connections.
     * @param val The buffer value.
     */
    public void setBuffer(byte[] val) {
        buffer = val;
    }

    /**
     * Gets if client mode is enabled or not.
     */
    public boolean isClientMode() {
        return clientMode;
    }

    /**
     * Sets if client mode is enabled or not.
     * @param val Whether client mode is enabled or not.
     */
    public void setClientMode(boolean val) {
        clientMode = val;
    }

    /**
     *  Returns the idle timeout.
     */
    public int getIdleTimeout() {
        return idleTimeout;
    }

    /**
     * Sets the idle timeout.
     * @param val The idle timeout.
     */
    public void setIdleTimeout(int val) {
        idleTimeout = val;
    }

    /**
     * Gets the global maximum line length.
     */
    public int getMaxLineLength() {
        return maxLineLength;
    }

    /**
     * Sets the global maximum line length.
     * @param val The global maximum line length.
     */
    public void setMaxLineLength(int val) {
        maxLineLength = val;
    }


    @Override
    protected boolean hasPendingWork() {
        // More work is possible only while the connection table is below the limit.
        return connections.size() < maxConnections;
    }


    /**
     * Sets whether the server should be listening for client connections.
     * @param val If true, the server is started. If false, the server is shut down.
     * @exception ErrorUtil
     */
    @Override
    public void setListening(boolean val) throws ErrorUtil {
        // SSL is prepared only when listening actually starts and the start mode is not 3.
        if (val && !listening && getSslStartMode() != 3) {
            prepareSsl();
        }

        super.setListening(val);
    }


    class ConnectionThread extends Thread {
        private AbstractTransfer connection = null;

        public ConnectionThread(AbstractTransfer conn) {
            connection = conn;
        }

        /**
         * Releases the connection on its own thread.
         */
        @Override
        public void run() {
            releaseConnection(connection);
        }
    }


    /**
     * Called when the server receives a connection.
     * @param sock The newly accepted socket.
     * @return true if the connection was accepted, or false if the connection was rejected.
     * @exception ErrorUtil
     */
    @Override
    protected boolean acceptConnection(Socket sock) throws ErrorUtil {
        String conID;
        // This is a one-element array so notifyFlags can let the listener override the decision.
        boolean[] accepted = new boolean[] {(connections.size() < maxConnections)};

        notifyFlags(Sync.getRemoteAddress(sock), Sync.getRemotePort(sock), accepted);

        if (accepted[0]) {
            // The ID is the socket's hash code as a string, so it is unique only as long as those
            // hash codes do not collide.
            conID = sock.hashCode() + "";

            // Every server setting is copied onto the connection before it is registered, so later
            // changes on the server do not affect it.
            AbstractTransfer conn = createConnection(sock, conID);
            conn.setClientSide(false);
            conn.setTimeout(getIdleTimeout());
            conn.setBuffer(getBuffer());
            conn.setClientMode(isClientMode());
            conn.setMaxLineLength(getMaxLineLength());
            conn.setTcpNoDelay(getTcpNoDelay());
            conn.setKeepAlive(getKeepAlive());
            conn.setLinger(getLinger());
            conn.setOutBufferSize(getOutBufferSize());
            conn.setInBufferSize(getInBufferSize());
            conn.setCertificate(getCertificate());
            conn.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            conn.setCertificateStore(getCertificateStore());
            conn.setSslProvider(getSslProvider());
            conn.setSslCipherStrength(getSslCipherStrength());
            conn.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            conn.setSslEnabledProtocols(getSslEnabledProtocols());
            conn.setSslSecurityFlags(getSslSecurityFlags());
            conn.setSslAuthenticateClients(getSslAuthenticateClients());
            conn.setSslStartMode(getSslStartMode());
            conn.setSslProvider(getSslProvider());
            conn.setSslClientMode(false);
            conn.setLocalHost(getLocalHost());
            conn.setAccepting(isAccepting());

            // The connection is registered before its thread starts, so events fired from that
            // thread find it in the table.
            Sync.put(connections, conID, conn);

            new ConnectionThread(conn).start();
       }

        return accepted[0];
    }


    /**
     * Starts a connection on its accepted socket, under its lock; runs on the connection's own thread.
     * @param conn The connection to work with.
     */
    protected void releaseConnection(Object conn) {
        ConnectionBase pc = (ConnectionBase)conn;
        // The start runs under the connection's own lock so it cannot interleave with other work
        // on that connection.
        synchronized (pc.getLock()) {
            pc.doConnect(true, false);
        }
    }

    /**
     *  Creates a new connection object.
     * @param sock the connected socket for the connection.
     * @param conID the unique id for the connection.
     * @return the new AbstractTransfer object.
     */
    protected AbstractTransfer createConnection(Socket sock, String conID) {
        return new ConnectionBase(this, sock, syncRoot, conID);
    }


    /**
     * Sets the maximum number of clients allowed to connect at one time.
     * @param val The maximum number of clients allowed to connect at one time.
     * @exception ErrorUtil
     */
    public void setMaxConnections(int val) throws ErrorUtil {
        synchronized (syncRoot) {
            maxConnections = val;
        }
    }

    /**
     * Gets the maximum number of clients allowed to connect at one time.
     * @return The maximum number of clients allowed to connect at one time.
     */
    public int getMaxConnections() {
        synchronized(syncRoot) {
            return maxConnections;
        }
    }

    /**
     * Connections.
     * @return connections.
     */
    public Hashtable getConnections() {
        return connections;
    }

    /**
     * Returns the number of connections.
     * @return the number of connections.
     */
    public int getConnectionCount() {
        synchronized (syncRoot) {
            return connectionCount;
        }
    }

    /**
     * Gets an AbstractTransfer object by its connectionID.
     * @param connID The connection ID
     * @return An AbstractTransfer object with connection ID in connID.
     * @exception ErrorUtil
     * @excode 126 Invalid connection ID.
     */
    protected AbstractTransfer getConnection(Object connID) throws ErrorUtil {
        Object c = null;

        synchronized (syncRoot) {
            c = Sync.get(connections, connID);
        }

        // A null result means the ID is unknown or already removed, and is reported as error 126.
        if (c == null) {
            throw new ErrorUtil(ERROR_INVALID_CONNECTION, "Invalid connectionID.");
        }
        return (AbstractTransfer)c;
    }

// MessageSink notifications

    /**
     * Lets the listener decide whether an incoming connection is accepted.
     * @param connID The remote address.
     * @param level The remote port.
     * @param flags flags[0] holds whether the connection is accepted.
     */
    protected void notifyFlags(String connID, int level, boolean[] flags) {
        if (listener != null) {
            listener.onFlags(connID, level, flags);
        }
    }

   /**
     * Issues a message event for the specified connection.
     * A level of 0 counts the connection; any other level removes it.
     * @param connection The connection to work with.
     * @param level The application specific event level.
     * @param message A text description of the event.
     */
    public void fireMessage(Object connection, int level, String message) {
        if (connections.containsKey(connection)) {
            // Level 0 counts a connection as established. Any other level drops it after the
            // listener has been notified, without decrementing the count.
            if (level == 0) {
                connectionCount++;
            }
            notifyMessage((String)connection, level, message);

            // The listener may already have removed the connection during the notification, so its
            // presence is checked again.
            if (level != 0 && connections.containsKey(connection)) {
                connections.remove(connection);
            }
        }
    }

    /**
     * Passes the message event to the listener.
     */
    protected void notifyMessage(String connection, int level, String message) {
        if (listener != null)
            listener.onMessage(connection, level, message);
    }

    /**
     * Issues a data event for the specified connection.
     * @param connection The connection to work with.
     * @param buf A byte array containing the data.
     * @param eof If true, the end of the data has been reached.
     */
    public void fireData(Object connection, byte[] buf, boolean eof) {
        notifyData((String)connection, buf, eof);
    }

    /**
     * Passes the data event to the listener.
     */
    protected void notifyData(String connection, byte[] buf, boolean eof) {
        if (listener != null) {
            listener.onData(connection, buf, eof);
        }
    }

    /**
     * Issues an end event for the specified connection and removes it.
     * @param connection The connection operating on.
     * @param level The application specific event level.
     * @param message A text description of the event.
     */
    public void fireEnd(Object connection, int level, String message) {
        if (connections.containsKey(connection)) {
            // The listener is notified while the connection is still registered, so it can still
            // look it up during the callback.
            notifyEnd((String)connection, level, message);

            connectionCount--;
            connections.remove(connection);
        }
    }

    /**
     * Passes the end event to the listener.
     */
    protected void notifyEnd(String connection, int level, String message) {
        if (listener != null) {
            // End events are delivered through the listener's onWarning method.
            listener.onWarning(connection, level, message);
        }
    }

    /**
     * Issues a line event for the specified connection.
     * @param connection The connection to work with.
     */
    public void fireLine(Object connection) {
        notifyLine((String) connection);
    }

    /**
     * Passes the line event to the listener.
     * @param connection The connection to work with.
     */
    public void notifyLine(String connection) {
        if (listener != null) {
            // Line events are delivered through the listener's onError method.
            listener.onError(connection);
        }
    }

    /**
     * Issues an error event for the specified connection.
     * @param connection The connection operating on.
     * @param level The application specific error level.
     * @param message A text description of the error.
     */
    public void fireError(Object connection, int level, String message) {
        notifyError((String)connection, level, message);
    }

    /**
     * Passes the error to the listener, prefixed with the connection ID.
     */
    protected void notifyError(String connection, int level, String message) {
        if (listener != null) {
            // Only level and text reach the listener, so the connection ID is kept by prefixing
            // it, as in "12345: message".
            listener.onStatus(level, connection + ": " + message);
        }
    }


// SessionCallback notifications

    /**
     * Issues the onValue event for the specified connection.
     * @param connID The connection operating on.
     * @param val The value.
     */
    public void fireEvent(Object connID, String val) {
        if (eventSink != null) {
            eventSink.onValue((String)connID, val);
        }
    }

    /**
     * Issues the onRequest event for a specified connection.
     * @param connID The connection operating on.
     * @param data The data of the request.
     * @param httpVersion The HTTP version of the request.
     * @param method The HTTP method used.
     * @param URL The URL requested.
     * @param headers The flags passed with the request.
     */
    public void fireRequest(Object connID, byte[] data, String httpVersion, String method, String URL, boolean[] headers) {
        if (eventSink != null) {
            eventSink.onRequest((String)connID, data, httpVersion, method, URL, headers);
        }
    }

}
