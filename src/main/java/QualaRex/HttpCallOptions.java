package QualaRex;

/**
 * The HTTP settings an rsb:call passes to the operation it calls: credentials, method, headers
 * and proxy.
 */
public class HttpCallOptions
{
	public String operation = null;
	public String user = null;
	public String password = null;
	public String authToken = null;
	public String httpMethod = null;
	/** 0 basic, 1 digest. */
	public int authScheme = 0;
	public String headers = null;
	public String proxyHost = null;
	public int proxyPort = 0;
	public String proxyUser = null;
	public String proxyPassword = null;
	/** 0 basic, 1 digest. */
	public int proxyAuthScheme = 0;
	/** 0 automatic, 1 always, 2 never, 3 tunnel. */
	public int proxySslType = 0;
}
