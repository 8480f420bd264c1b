package QualaRex;

/**
 * How a remote feed is fetched: the HTTP method, credentials or a ready Authorization value,
 * other headers, the proxy and the timeout (a null value keeps the default).
 */
class ConnectSettings
{
	String httpMethod = null;
	String user = null;
	String password = null;
	/** -1 for the default. */
	int authScheme = -1;
	/** A value for the Authorization header. */
	String authorization = null;
	/** More header lines, "Name: value" separated by line breaks. */
	String otherHeaders = null;
	String proxyServer = null;
	String proxyPort = null;
	String proxyUser = null;
	String proxyPassword = null;
	/** -1 for the default. */
	int proxyAuthScheme = -1;
	String proxySsl = null;
	/** Seconds, -1 for the default. */
	int timeout = -1;
}
