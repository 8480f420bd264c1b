package QualaRex;

/**
 * Creates the TLS layer of a socket control: the JSSE one (SslSocketHandler), whose server
 * certificate check and handshake end are handed to the control. Null when this platform cannot
 * set it up, which the control reports as a missing security provider.
 */
class SslProviderFactory
{
	static SslSocketHandler2 create(final FirewallControl host, Object lock)
	{
		try
		{
			return new SslSocketHandler(host, lock)
			{
				@Override
				void handleAuth(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
				{
					host.negotiateSecurityToken(certificate, subject, issuer, status, accept);
				}

				@Override
				void onHandshakeFinished(EncodingException error, Object socket, Object sslSocket)
				{
					host.onSslError(error == null ? null : new ProtocolException2(error, error.getCode(), error.getMessage()), socket, sslSocket);
				}
			};
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
