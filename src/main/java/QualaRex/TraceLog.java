package QualaRex;

import java.util.Vector;

/**
 * Settings of a request and of the server it goes to, with the trace of the steps taken
 * (tab separated), which the response formatting reads back.
 */
public class TraceLog
{
	public String trace = null;
	/** The value the trace refers to (the file name of a download ...). */
	public String value = null;

	// the request
	public boolean useLocation = false;
	public String location = null;
	public String format = null;
	public String rootPath = null;
	public String contentType = null;
	public String userName = null;
	/** The response body when the request is answered with a document (info, wsdl ...). */
	public byte[] output = null;
	/** Names of the items created for the request. */
	public Vector itemNames = new Vector();

	// the server: credentials and proxy
	public String host = null;
	public String port = null;
	public String user = null;
	public String password = null;
	public String authScheme = null;
	public String autoDetect = null;
	public String proxyType = null;
	public String sslMode = null;
	/** Hosts reached without the proxy. */
	public String exceptions = null;
}
