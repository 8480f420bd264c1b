package QualaRex;

import java.net.Socket;

/**
 * One accepted connection of a wire server (MySQL or TDS): it hands the bytes the transfer
 * receives to the session (processInput, then onIdle once they are handled), reports the
 * transfer's messages (onError) and the end of the connection (onFailure), and sends the session's
 * replies back through the transfer.
 */
class ConnectionBase extends AbstractTransfer
{
	protected Object syncLock;
	protected String sessionKey;
	private String connectionId;
	private Socket socket;
	private boolean closed;

	public ConnectionBase(ConnectionManager2 manager, Socket socket, Object syncLock, String connectionId)
	{
		super(manager, socket, syncLock);
		this.socket = socket;
		this.syncLock = syncLock == null ? new Object() : syncLock;
		this.connectionId = connectionId;
		this.sessionKey = connectionId;
	}

	public String getConnectionId()
	{
		return connectionId;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public String getRemoteHost()
	{
		return socket == null || socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
	}

	/** Bytes from the client: the session takes them in, then sends what it has ready. */
	public void receiveData(byte[] data, boolean complete)
	{
		processInput(data, complete);
		onIdle();
	}

	/** The connection can send: the session sends what it has ready (a server's greeting first). */
	@Override
	public void notifyReady()
	{
		onIdle();
	}

	public void onMessage(int code, String message)
	{
		onError(code, message);
	}

	public void close(boolean graceful, boolean notify)
	{
		closed = true;
		super.close(graceful, notify);
	}

	/** The session's handling of received bytes. */
	public void processInput(byte[] data, boolean last)
	{
	}

	/** Called when the received bytes are handled, to send what is pending. */
	public void onIdle()
	{
	}

	public void onError(int code, String message)
	{
	}

	/** Called once the connection is closed. */
	public void onFailure(int code, String message)
	{
	}

	void writeData(byte[] data, int mode) throws ErrorUtil
	{
		sendRawBytes(data, mode);
	}

	void forwardData(byte[] data) throws ErrorUtil
	{
		writeData(data, 1);
	}

	/** How much of a block was sent before a send failed: a failed send sends none of it. */
	int getOffset()
	{
		return 0;
	}

	/** Turns on TLS on the connection, as the client asked in its handshake. */
	void startTls() throws ErrorUtil
	{
		authenticate();
	}

	void disconnect()
	{
		close(true, true);
	}

	void closeSession()
	{
		close(true, true);
	}
}
