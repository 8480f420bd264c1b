package QualaRex;

/**
 * The server a connection (OfxConnection2) belongs to: the connection hands it its events under
 * the connection's id. ConnectionServer is one.
 */
interface ConnectionManager
{
	/** The connection's connect result: code 0 when it is connected, else the error. */
	void disconnect(Object connectionId, int code, String description);

	/** The connection is ready to send. */
	void forgetConnection(Object connectionId);

	void receiveData(Object connectionId, byte[] data, boolean eol);

	/** The connection has closed (code 0) or failed; the server lets it go. */
	void removeConnection(Object connectionId, int code, String description);

	void reportError(Object connectionId, int code, String description);

	/** The certificate of the peer, to accept or refuse (accept[0]). */
	void writeBytes(Object connectionId, byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	/** An SSL status line of the connection. */
	void writeString(Object connectionId, String message);
}
