package QualaRex;

/**
 * The owner of a ConnectionServer that takes the SSL events of its connections: the SSL status
 * lines of a connection, and the certificate a client presents (its verdict in accept[0] may be
 * changed). The server turns SSL on when its owner is one.
 */
interface SslProvider
{
	void sendLine(String connectionId, String message);

	void sendFormatted(String connectionId, byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
