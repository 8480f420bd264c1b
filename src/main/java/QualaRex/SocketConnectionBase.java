package QualaRex;

import java.net.Socket;
import java.util.Hashtable;

/**
 * A socket server that makes one session per accepted connection (createSession) and reports the
 * life of each connection to the subclass: accepted (acceptCertificate), connected, failed and
 * closed.
 */
abstract class SocketConnectionBase extends ConnectionManager2
{
    /** The sessions by connection id. */
    protected Hashtable<String, AbstractTransfer> sessions = new Hashtable<String, AbstractTransfer>();

    protected final Object lock = new Object();

    private int mode;

    public SocketConnectionBase(Object listener, Object protocol)
    {
        super(listener, protocol);
    }

    protected void setMode(int mode)
    {
        this.mode = mode;
    }

    protected int getMode()
    {
        return mode;
    }

    /** Starts (true) or stops (false) accepting connections on the local port. */
    protected void startConnection(boolean listen) throws ErrorUtil
    {
        setListening(listen);
    }

    /** Stops listening and closes every session. */
    public void stop() throws ErrorUtil
    {
        closeAll();
        sessions.clear();
    }

    protected abstract AbstractTransfer createSession(Socket socket, String connectionId);

    @Override
    protected AbstractTransfer createConnection(Socket socket, String connectionId)
    {
        return createSession(socket, connectionId);
    }

    @Override
    protected void notifyFlags(String address, int port, boolean[] accept)
    {
        acceptCertificate(address, port, accept);
    }

    @Override
    protected void notifyMessage(String connection, int level, String message)
    {
        if (level == 0) onConnected(connection, 0, message);
        else onError(connection, level, message);
    }

    @Override
    protected void notifyError(String connection, int level, String message)
    {
        onError(connection, level, message);
    }

    @Override
    protected void notifyEnd(String connection, int level, String message)
    {
        sessions.remove(connection);
        onDisconnected(connection, level, message);
    }

    protected void acceptCertificate(String address, int port, boolean[] accept)
    {
    }

    protected void onConnected(String connection, int port, String message)
    {
    }

    protected void onDisconnected(String connection, int port, String message)
    {
    }

    protected void onError(String connection, int port, String message)
    {
    }
}
