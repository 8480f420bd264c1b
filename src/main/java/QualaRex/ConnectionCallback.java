package QualaRex;

import java.io.IOException;
import java.net.Socket;

/**
 * A component that owns connections (TcpConnection3) and hears from them: the server certificate
 * an SSL handshake receives (its verdict in accept[0] may be changed), log lines, the end of a
 * handshake with its error (null when it succeeded), a peer that closed its side, and the error
 * a connection ended with. CallbackAdapters hands the SSL events from an SslConnection to it.
 */
abstract class ConnectionCallback extends RecordingController
{
	/** 0: a write goes out at once and fails with code 135 when the data does not fit. */
	int writeMode = 0;
	/** The error the last connection ended with, or null when it ended without one. */
	CodedException lastError;

	ConnectionCallback(Object lock)
	{
		super(lock);
	}

	abstract void handleHandshakeData(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	abstract void handleLog(String message);

	abstract void handleCleanup(CodedException error, Object socket, Object sslSocket);

	/** Whether the fingerprints of the whole server chain are reported, not only the first. */
	abstract boolean reportsFullChain();

	/** Whether a connection stays open for sending after the peer closed its side. */
	abstract boolean allowHalfClose();

	/** The peer closed its side of a connection that allowHalfClose keeps open. */
	abstract void handleHalfClose();

	/** Whether an error of the connection is kept from fireError (while the component closes it). */
	abstract boolean isErrorSuppressed();

	/** Keeps the error a connection ended with (null: none) and wakes the callers waiting on it. */
	void fireError(Exception e)
	{
		synchronized (lock)
		{
			lastError = e == null || e instanceof CodedException ? (CodedException)e : new CodedException(e);
			lock.notifyAll();
		}
	}

	void closeSocket(boolean force, Socket socket) throws IOException
	{
		if (force)
			socket.setSoLinger(true, 0);
		socket.close();
	}
}
