package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * One accepted connection of a socket server (ConnectionManager2): a FirewallControl on the
 * accepted socket, which the server's connection thread starts with doConnect(true, false). It
 * takes the server's settings under the names the server uses, hands what it receives to
 * receiveData, its status messages to onMessage and its end to onFailure, and tells the server
 * when it starts and ends, so that the server's table of connections stays current.
 */
class AbstractTransfer extends FirewallControl
{
	/** The server that accepted the connection. */
	protected Object manager;
	private boolean notifyEnd = true;

	AbstractTransfer(Object manager, Socket socket, Object lock)
	{
		super(manager, socket, lock);
		this.manager = manager;
	}

	public Object getLock()
	{
		return syncObject;
	}

	/** Bytes received from the peer; by default the server reports them to its listener. */
	public void receiveData(byte[] data, boolean complete)
	{
		Object key = connectionKey();
		if (key != null)
			((ConnectionManager2) manager).fireData(key, data, complete);
	}

	/** A status message of the connection; by default the server reports it to its listener. */
	public void onMessage(int code, String message)
	{
		Object key = connectionKey();
		if (key != null)
			((ConnectionManager2) manager).fireError(key, code, message);
	}

	/** Called once the connection has ended. */
	public void onFailure(int code, String message)
	{
	}

	@Override
	public void notifyData(byte[] data, boolean complete)
	{
		super.notifyData(data, complete);
		receiveData(data, complete);
	}

	@Override
	public void onStatus(int code, String message)
	{
		super.onStatus(code, message);
		onMessage(code, message);
	}

	@Override
	public void fireConnected(int code, String message)
	{
		super.fireConnected(code, message);
		Object key = connectionKey();
		if (key != null)
			((ConnectionManager2) manager).fireMessage(key, code == 0 ? 0 : 1, message);
	}

	@Override
	public void fireDisconnected(int code, String message)
	{
		super.fireDisconnected(code, message);
		onFailure(code, message);
		Object key = connectionKey();
		if (key == null)
			return;
		// The server waits for its table to empty when it closes every connection.
		if (notifyEnd)
			((ConnectionManager2) manager).fireEnd(key, code, message);
		else
			((ConnectionManager2) manager).getConnections().remove(key);
	}

	/** The key of this connection in the server's table, or null once it has left it. */
	private Object connectionKey()
	{
		if (!(manager instanceof ConnectionManager2))
			return null;
		Hashtable connections = ((ConnectionManager2) manager).getConnections();
		synchronized (connections)
		{
			for (Iterator i = connections.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				if (entry.getValue() == this)
					return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Ends the connection. A graceful close lets the data already written go out first; without
	 * notify the server's listener hears nothing of the end.
	 */
	public void close(boolean graceful, boolean notify)
	{
		notifyEnd = notify;
		try
		{
			doConnect(false, graceful);
		}
		catch (ProtocolException2 e)
		{
			shutdownConnection();
		}
	}

	public void abort()
	{
		shutdownConnection();
	}

	/** Starts TLS on the connection, as the server side unless client mode is set. */
	void authenticate()
	{
		startSsl();
	}

	void sendRawBytes(byte[] data, int mode)
	{
		sendChunk(data, mode);
	}

	public void sendText(String text)
	{
		writeBytes(StringCodec2.toBytes(text));
	}

	public void sendBytes(byte[] data)
	{
		writeBytes(data);
	}

	/** What the connection receives is written to the stream. */
	public void downloadTo(OutputStream stream)
	{
		setOutputStream(stream);
	}

	public void uploadFrom(InputStream stream)
	{
		sendStream(stream);
	}

	/** Pushes out what the socket's stream still buffers (a TLS record under way). */
	public void flush(boolean wait)
	{
		Socket socket = transport.getSocket();
		if (socket == null)
			return;
		try
		{
			socket.getOutputStream().flush();
		}
		catch (IOException e)
		{
			throw new ProtocolException2(e, 304, "Cannot flush the connection: " + e.getMessage());
		}
	}

	void setClientSide(boolean value)
	{
		setClientMode(value);
	}

	public void setSslClientMode(boolean value)
	{
		setClientMode(value);
	}

	public void setTimeout(int seconds)
	{
		setSocketTimeout(seconds);
	}

	/** The delimiter that ends each block of received data. */
	public void setBuffer(byte[] delimiter)
	{
		setDelimiter(delimiter);
	}

	public void setKeepAlive(boolean value)
	{
		setTcpKeepAlive(value);
	}

	public void setCertificate(KeyInfo value)
	{
		setServerCertificate(value);
	}

	public KeyInfo getCertificate()
	{
		return getServerCertificate();
	}

	public void setCertificateStore(KeyInfo value)
	{
		setClientCertificate(value);
	}

	public void setSslEnabledCipherSuites(String value)
	{
		setEnabledCipherSuites(value);
	}

	public void setSslEnabledProtocols(int value)
	{
		setEnabledProtocols(value);
	}

	public void setSslSecurityFlags(int value)
	{
		setEmptyHook(value);
	}

	public void setSslAuthenticateClients(boolean value)
	{
		setUnusedFlag(value);
	}

	/** 0 automatic, 1 implicit TLS, 2 explicit, 3 no TLS. */
	public void setSslStartMode(int value)
	{
		setAuthMode(value);
	}

	public void setAccepting(boolean value)
	{
		setAutoStart(value);
	}
}
