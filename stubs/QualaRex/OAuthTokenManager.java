package QualaRex;

/**
 * Stand-in for the OAuth sign-in service a connection can use for its schema queries. OFX
 * institutions take a user id and password, so no sign-in server is contacted: a connection is
 * configured for OAuth only when it is given an access token (OAuthAccessToken), and authorizing
 * hands that token on as the connection's authorization.
 */
public class OAuthTokenManager
{
	private OfxConnection connection;

	public OAuthTokenManager(OfxConnection connection)
	{
		this.connection = connection;
	}

	public boolean isConfigured()
	{
		String token = connection.getProperty("oauthaccesstoken");
		return token != null && token.length() > 0;
	}

	public void authorize() throws FunctionException
	{
		connection.putProperty("authorization", "Bearer " + connection.getProperty("oauthaccesstoken"));
		connection.logMessage("OAuth: the given access token is used.", 3);
	}
}
