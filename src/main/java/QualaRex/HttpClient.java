package QualaRex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpClient {
	// Authentication constants
	private static final int AUTH_BASIC = 0;
	private static final int AUTH_DIGEST = 1;
	private static final int AUTH_NEGOTIATE = 5;
	private static final int AUTH_NONE = 3;
	private static final int AUTH_NTLM = 4;
	private static final int AUTH_PROPRIETARY = 2;

	// Proxy constants
	private static final int PROXY_TUNNEL = 1;
	private static final int PROXY_NONE = 0;

	// Firewall constants
	private static final int FIREWALL_SOCKS4 = 2;

	// User agent sent with each request
	private static final String USER_AGENT = "Example Provider Engine - www.provider.example - Accepts: gzip";

	// Monotonic counter used to match test-file request branches in sequence.
	private static int requestSequence = 0;

	private static Hashtable<String, ConnectionEntry> connectionPool = new Hashtable<String, ConnectionEntry>();

	private HttpClient4 connection = null;
	private EventForwarder listener = null;
	private ResultWriter eventListener = null;

	private String poolKey = null;
	private ConnectionEntry pooledEntry = null;

	private String url;
	private String charset = "utf-8";
	private String postData = null;
	private byte[] requestBody = null;
	private String postDataType = "URL";
	private String responseText = null;
	private byte[] responseBytes = null;
	private byte[] attachmentBytes = new byte[0];
	private byte[] formBytes = new byte[0];
	private String boundary = null;
	private byte[] boundaryBytes = null;
	private Hashtable requestHeaders = new Hashtable();
	private Hashtable formFields = new Hashtable();
	private String logFile = null;
	private int verbosity = 1;
	private String connectionId = null;
	private String testFile = null;
	private String sslCert = null;
	private boolean pooled = false;
	private String statusText = "";
	private String httpVersion = "1.1";
	private int statusCode = 0;

	private Hashtable cookies = new Hashtable();

	// Response headers
	private Hashtable responseHeaders = new Hashtable();
	private byte[] downloadedBytes = null;
	private String contentType = "";
	private String fileName = "";

	/**
	 * Constructs an HttpClient with the default configuration (no URL or preconfigured options).
	 *
	 * @throws FunctionException thrown when the underlying connection cannot be initialized
	 */
	public HttpClient() throws FunctionException {
		this((ColumnMetadata)null);
	}

	/**
	 * Constructs an HttpClient using the supplied configuration.
	 *
	 * @param options parameter containing connection and request options
	 * @throws FunctionException thrown when the configuration cannot be applied
	 */
	public HttpClient(ColumnMetadata options) throws FunctionException {
		this(options, null, null);
	}

	/**
	 * Constructs an HttpClient bound to the given server host.
	 *
	 * @param options parameter containing connection and request options
	 * @param server the host to send the request to
	 * @throws FunctionException thrown when the configuration cannot be applied
	 */
	public HttpClient(ColumnMetadata options, String server) throws FunctionException {
		this(options, server, "");
	}

	/**
	 * Constructs an HttpClient bound to the given server host and port. When pooling is
	 * enabled, a preexisting connection to the same host:port may be reused.
	 *
	 * @param options parameter containing connection and request options
	 * @param server the host to send the request to
	 * @param strPort the port as a string
	 * @throws FunctionException thrown when the configuration cannot be applied
	 */
	public HttpClient(ColumnMetadata options, String server, String strPort) throws FunctionException {
		// Set the event listener.
		listener = new EventForwarder(this);
		String poolValue = null;

		// The pool key is "server:port". The two-argument constructor passes an empty port, which
		// still produces a key such as "host:". Only a null port or an empty server gives a
		// dedicated connection.
		if (!StringUtil.isNullOrEmpty(server) && strPort != null) {
			poolValue = StringUtil.formatMessage("{0}:{1}", new String[] { server, strPort });
		}

		if (StringUtil.isNullOrEmpty(poolValue)) {
			// No endpoint configured; create a dedicated, non-pooled connection.
			pooled = false;
			poolKey = null;
			connection = new HttpClient4(listener);
			if (options != null) {
				applyAllConfig(options);
			}
		} else {
			pooled = true;
			poolKey = poolValue;

			// Try to reuse an existing keep-alive connection to this endpoint.
			synchronized (connectionPool) {
				if (connectionPool.containsKey(poolValue)) {
					pooledEntry = connectionPool.get(poolValue);
					pooledEntry.touch();
					connection = pooledEntry.connection;
					connection.setListener(listener);
					if (options != null) {
						// A reused connection receives only the URL, header and miscellaneous
						// settings. Auth, proxy, firewall, timeout and cookie options set by the
						// first creator stay in effect.
						applyReuseConfig(options);
					}
				} else {
					connection = new HttpClient4(listener);
					// Pooled connections are forced to keep-alive, since reuse across clients
					// depends on the socket staying open.
					connection.optionValue("KeepAlive=True");
					pooledEntry = new ConnectionEntry(connection);
					if (options != null) {
						applyAllConfig(options);
					}

					connectionPool.put(poolValue, pooledEntry);
				}
			}
		}
	}

	/**
	 * Issues a GET request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String get() throws FunctionException {
		send("get");
		return getResponseText();
	}

	/**
	 * Issues a GET request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String get(String lurl) throws FunctionException {
		url = lurl;
		send("get");
		return getResponseText();
	}

	/**
	 * Issues a POST request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String post() throws FunctionException {
		send("post");
		return getResponseText();
	}

	/**
	 * Issues a POST request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String post(String lurl) throws FunctionException {
		url = lurl;
		send("post");
		return getResponseText();
	}

	/**
	 * Issues a PUT request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String put() throws FunctionException {
		send("put");
		return getResponseText();
	}

	/**
	 * Issues a PUT request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String put(String lurl) throws FunctionException {
		url = lurl;
		send("put");
		return getResponseText();
	}

	/**
	 * Issues a PATCH request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String patch() throws FunctionException {
		send("patch");
		return getResponseText();
	}

	/**
	 * Issues a PATCH request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String patch(String lurl) throws FunctionException {
		url = lurl;
		send("patch");
		return getResponseText();
	}

	/**
	 * Issues a DELETE request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String delete() throws FunctionException {
		send("delete");
		return getResponseText();
	}

	/**
	 * Issues a DELETE request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String delete(String lurl) throws FunctionException {
		url = lurl;
		send("delete");
		return getResponseText();
	}

	/**
	 * Issues a HEAD request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String head() throws FunctionException {
		send("head");
		return getResponseText();
	}

	/**
	 * Issues a HEAD request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String head(String lurl) throws FunctionException {
		url = lurl;
		send("head");
		return getResponseText();
	}

	/**
	 * Issues an UPLOAD (multipart POST) request to the configured URL.
	 *
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String upload() throws FunctionException {
		send("upload");
		return getResponseText();
	}

	/**
	 * Issues a request with the specified HTTP method.
	 *
	 * @param method the HTTP method to use
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String request(String method) throws FunctionException {
		send(method);
		return getResponseText();
	}

	/**
	 * Issues an UPLOAD (multipart POST) request to the provided URL.
	 *
	 * @param lurl the URL to request
	 * @return the response text
	 * @throws FunctionException thrown when the request fails
	 */
	public String upload(String lurl) throws FunctionException {
		url = lurl;
		send("upload");
		return getResponseText();
	}

	/**
	 * Adds a file from disk to the pending multipart upload.
	 *
	 * @param pname the form field name
	 * @param path the path of the file to attach
	 * @throws FunctionException thrown when the file cannot be read
	 */
	public void addFile(String pname, String path) throws FunctionException {
		FileInputStream fileReader = null;

		try {
			fileReader = new FileInputStream(path);

			addFileBytes(pname, path, StringUtil.readAllBytes(fileReader));
		} catch (Exception e) {
			throw new ExceptionWrapper("Unable to open the file.");
		} finally {
			try {
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (Exception e) {
				// Ignore the exception.

			}
		}
	}

	/**
	 * Adds in-memory bytes to the pending multipart upload.
	 *
	 * @param pname the form field name
	 * @param filenm the file name to report in the multipart part
	 * @param data the bytes of the file
	 * @throws FunctionException thrown when the part cannot be built
	 */
	public void addFileBytes(String pname, String filenm, byte[] data) throws FunctionException {
		// Part headers and the separator use bare '\n' line ends rather than "\r\n". The body
		// built in send() uses the same convention.
		String strHeader = "Content-Disposition: form-data; name=\"" + pname + "\"; filename=\"" + filenm + "\"\n"
				+ "Content-Type: application/octet-stream\n\n";

		int orig = attachmentBytes.length;

		// The boundary must exist before the trailing delimiter is appended below, because
		// boundaryBytes is dereferenced there. It is created once per client, from the charset in
		// effect at that moment.
		if (StringUtil.isNullOrEmpty(boundary)) {
			// Create our boundary.
			createBoundary();
		}

		// Add the header to our data.
		byte[] byteHeader = StringUtil.getBytes(strHeader, charset);
		// Grows the buffer by the header length, then writes the header at the old end (orig). The
		// same grow-then-copy pattern is used below for the data and for the trailing boundary.
		attachmentBytes = copyPadded(attachmentBytes, (attachmentBytes.length + byteHeader.length));
		copyInto(byteHeader, attachmentBytes, orig);

		// Add the file bytes.
		byte[] outBytes = data;
		orig = attachmentBytes.length;
		attachmentBytes = copyPadded(attachmentBytes, (attachmentBytes.length + outBytes.length));
		copyInto(outBytes, attachmentBytes, orig);

		// Appends '\n' + boundaryBytes + '\n' after the file data, which is why the array grows by
		// boundaryBytes.length + 2. For example, with a 20-byte boundary the buffer grows by 22
		// bytes.
		int curLen = attachmentBytes.length;
		attachmentBytes = copyPadded(attachmentBytes, (attachmentBytes.length + boundaryBytes.length + 2));
		attachmentBytes[curLen] = '\n';
		copyInto(boundaryBytes, attachmentBytes, curLen + 1);
		attachmentBytes[curLen + 1 + boundaryBytes.length] = '\n';
	}

	/**
	 * Adds a form field to the pending multipart upload.
	 *
	 * @param pname the form field name
	 * @param pvalue the form field value
	 */
	public void addFormField(String pname, String pvalue) {
		formFields.put(pname, pvalue);
	}

	/**
	 * Sets a single request header.
	 *
	 * @param name the header name
	 * @param value the header value
	 */
	public void setHeader(String name, String value) {
		requestHeaders.put(name, value);
	}

	/**
	 * Sends a low-level option value to the underlying connection.
	 *
	 * @param name the option name
	 * @param value the option value
	 */
	public void setOption(String name, String value) {
		connection.optionValue(name + "=" + value);
	}

	/**
	 * Retrieves a low-level option value from the underlying connection.
	 *
	 * @param par the option name
	 * @return the option value
	 */
	public String getOption(String par) {
		return connection.optionValue(par);
	}

	/**
	 * Releases this client's pooled connection, if any.
	 */
	public void clearSession() {
		clearConnection();
	}

	/**
	 * Releases the pooled connection and disposes of the underlying connection.
	 */
	public void dispose() {
		try {
			clearSession();
		} catch (Exception e) {
			if (!StringUtil.isNullOrEmpty(logFile)) {
				FileLogger.forFile(logFile).log(2, "Dispose Error: {0}",
						new String[] { StringUtil.getErrorMessage(e) });
			}
		}

		// The connection is disposed even if pool release fails. When the connection was pooled,
		// clearSession has already removed it from the pool, so other clients no longer reach it
		// through the pool.
		connection.dispose();
		connection = null;
	}

	/**
	 * Gets the response body as a string.
	 *
	 * @return the response text
	 */
	public String getResponseText() {
		return responseText;
	}

	/**
	 * Gets the response body as bytes.
	 *
	 * @return the response bytes
	 */
	public byte[] getResponseBytes() {
		return responseBytes;
	}

	/**
	 * The Cookies collected from the response.
	 *
	 * @return Collected response cookies
	 */
	public Hashtable getResponseCookies() {
		return cookies;
	}

	/**
	 * Gets the response headers received for the current request.
	 *
	 * @return the response headers
	 */
	public Hashtable getResponseHeaders() {
		return responseHeaders;
	}

	/**
	 * Gets the content type of the last download.
	 *
	 * @return the content type
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Gets the file name of the last download.
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gets the HTTP status line (HTTP version, status code, and reason phrase).
	 *
	 * @return the status line
	 */
	public String getStatusLine() {
		// The local code is unused; the line is built from the fields updated by the event
		// forwarder.
		int code = 999;

		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/");
		sb.append(httpVersion);
		sb.append(" ");
		sb.append(statusCode);
		sb.append(" ");
		sb.append(statusText);

		return sb.toString();
	}

	/**
	 * Gets the Content-Type response header.
	 *
	 * @return the Content-Type header value, or null if not present
	 */
	public String getContentTypeHeader() {
		Object header = responseHeaders.get("content-type");
		if (header instanceof String) {
			return (String) header;
		}

		return null;
	}

	/**
	 * Gets the HTTP status line text (HTTP version, status code, and reason phrase).
	 *
	 * @return the status line text
	 */
	public String getStatusLineText() {
		int code = 999;

		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/");
		sb.append(httpVersion);
		sb.append(" ");
		sb.append(statusCode);
		sb.append(" ");
		sb.append(statusText);

		return sb.toString();
	}

	/**
	 * Gets the HTTP status code.
	 *
	 * @return the status code
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Checks whether the underlying connection is still open.
	 *
	 * @return true if the connection is connected; otherwise false
	 */
	public boolean isConnected() {
		// State 1 is treated as connected.
		return connection.getConnectionState() == 1;
	}

	/**
	 * Gets the request headers that will be sent on the next request.
	 *
	 * @return the request headers
	 */
	public Hashtable getRequestHeaders() {
		return requestHeaders;
	}

	/**
	 * Gets the target URL.
	 *
	 * @return the URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Gets the raw post data. If no raw post data has been provided, the form fields are
	 * URL-encoded and returned.
	 *
	 * @return the post data
	 */
	public String getPostData() {
		// If no post data has been filled out,
		// get all of the form fields and build the standard encoding.
		if ((postData == null || postData.equals("")) && formFields.size() > 0) {
			return encodeForm(formFields);
		} else {
			return postData;
		}
	}

	/**
	 * Gets whether connection keep-alive is enabled.
	 *
	 * @return true if keep-alive is enabled; otherwise false
	 */
	public boolean isKeepAlive() {
		try {
			return StringUtil.parseBoolean(connection.optionValue("KeepAlive"), false);
		} catch (FunctionException e) {
			return false;
		}
	}

	/**
	 * Loads the request stream from a file.
	 *
	 * @param path the path of the file to send as the request stream
	 * @throws FunctionException thrown when the file cannot be opened
	 */
	public void loadRequestFile(String path) throws FunctionException {
		try {
			setRequestStream(new FileInputStream(path));
		} catch (Exception e) {
			throw new ExceptionWrapper("Unable to open the file.");
		}
	}

	/**
	 * Sets the stream to send as the request body.
	 *
	 * @param value the request stream
	 * @throws FunctionException thrown when the stream cannot be set
	 */
	public void setRequestStream(InputStream value) throws FunctionException {
		if (value != null) {
			connection.setRequestStream(value);
		}
	}

	/**
	 * Sets the character set used when encoding/decoding text.
	 *
	 * @param pcharset the character set
	 */
	public void setCharset(String pcharset) {
		charset = pcharset;
	}

	/**
	 * Sets the target URL.
	 *
	 * @param lurl the URL
	 */
	public void setUrl(String lurl) {
		url = lurl;
		connection.setUrl(lurl);
	}

	/**
	 * Sets the raw post data. If the value starts with <code>file://</code>, the rest of the
	 * value is treated as a path and the file's contents are loaded as the post data.
	 *
	 * @param value the post data
	 * @throws FunctionException thrown when the post data file cannot be read
	 */
	public void setPostData(String value) throws FunctionException {
		postData = value;

		// Load the postData below.
		if (!StringUtil.isNullOrEmpty(postData) && postData.startsWith("file://")) {
			postData = StringUtil.readTextFile(postData.substring("file://".length()));
		}
	}

	/**
	 * Sets the raw post body bytes to send as the request body. When set, these bytes are
	 * sent instead of the encoded post data.
	 *
	 * @param value the request body bytes
	 * @throws FunctionException thrown when the data cannot be used
	 */
	public void setRequestBody(byte[] value) throws FunctionException {
		requestBody = value;
	}

	/**
	 * Sets whether redirects should be followed automatically.
	 *
	 * @param value whether to follow redirects automatically
	 */
	public void setAutoRedirect(boolean value) {
		if (value) {
			connection.setFollowRedirects(1);
		} else {
			connection.setFollowRedirects(0);
		}
	}

	/**
	 * Sets the event listener that receives response events forwarded from the connection.
	 *
	 * @param eventListener the event listener
	 */
	public void setEventListener(ResultWriter eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Sets the authorization header value.
	 *
	 * @param pValue the authorization string
	 */
	public void setAuthorization(String pValue) {
		if (!StringUtil.isNullOrEmpty(pValue)) {
			connection.optionValue("Authorization=\"" + pValue + "\"");
		} else {
			connection.optionValue("Authorization=");
		}
	}

	/**
	 * Sets the HTTP protocol version to use.
	 *
	 * @param value the HTTP version
	 * @throws FunctionException thrown when the version is not recognized
	 */
	public void setHttpVersion(String value) throws FunctionException {
		String version = "1.1";

		// A null value selects 1.1. "1" is accepted as 1.0, and anything else is rejected.
		if (value == null) {
			version = "1.1";
		} else if (value.equals("1.0") || value.equals("1")) {
			version = "1.0";
		} else if (value.equals("1.1")) {
			version = "1.1";
		} else {
			throw new ExceptionWrapper("Unknown HTTP Protocol version: " + value);
		}

		connection.optionValue("HTTPVersion=" + version);
	}

	/**
	 * Sets the User-Agent header value.
	 *
	 * @param value the user agent string
	 */
	public void setUserAgent(String value) {
		connection.setUserAgent(value);
	}

	/**
	 * Sets whether connection keep-alive is enabled.
	 *
	 * @param pValue whether keep-alive is enabled
	 */
	public void setKeepAlive(Boolean pValue) {
		if (pValue) {
			connection.optionValue("KeepAlive=true");
		} else {
			connection.optionValue("KeepAlive=false");
		}
	}

	/**
	 * Sets the post data type (such as URL or multipart form data).
	 *
	 * @param value the post data type
	 */
	public void setPostDataType(String value) {
		postDataType = value;

		if (StringUtil.isNullOrEmpty(postDataType)) {
			postDataType = "URL";
		}
	}

	/**
	 * Sets a cookie to be sent with the request.
	 *
	 * @param cookie the cookie to send
	 */
	public void setCookie(String cookie) {
		connection.setCookie(cookie);
	}

	/**
	 * Sets the proxy host.
	 *
	 * @param value the proxy host
	 * @throws FunctionException thrown when the proxy cannot be set
	 */
	public void setProxy(String value) throws FunctionException {
		connection.setProxyHost(value);
	}

	/**
	 * Sets the content type to be sent with the request body.
	 *
	 * @param value the content type
	 */
	public void setContentType(String value) {
		connection.setContentType(value);
	}

	/**
	 * Sets the verbosity level used when logging request and response details.
	 *
	 * @param value the verbosity level
	 */
	public void setVerbosity(int value) {
		verbosity = value;
	}

	/**
	 * Checks whether the connection came from the connection pool.
	 *
	 * @return true if the connection is pooled; otherwise false
	 */
	public boolean isPooled() {
		return pooled;
	}

	public static String getCharsetFromContentType(String contentType) {
		String value = "";

		// The string is compared by reference here. A charset parameter without exactly one '=' is
		// skipped, and if none qualifies, an empty string is returned.
		if (contentType != null && contentType != "") {
			String[] arr = contentType.split(";");
			for (int i = 0; i < arr.length; i++) {
				String param = arr[i].trim();
				if (param.toLowerCase().startsWith("charset")) {
					String[] charsetArr = param.split("=");
					if (charsetArr.length == 2) {
						return charsetArr[1].trim();
					}
				}
			}
		}

		return value;
	}

	/**
	 * Releases all pooled connections with the specified server host, along with any
	 * expired pooled connections.
	 *
	 * @param server the server host whose connections should be released
	 */
	public static void releaseConnections(String server) {
		Vector toRelease = new Vector();
		ConnectionEntry cur = null;

		// Walk the connection pool and collect the keys.
		synchronized (connectionPool) {
			// Keys are only collected while the lock is held. Release happens afterwards, because
			// releaseConnection takes the lock itself and disconnects outside it.
			for (Enumeration<String> en = connectionPool.keys(); en.hasMoreElements();) {
				String sKey = en.nextElement();
				cur = connectionPool.get(sKey);

				// A prefix match on "server:" releases every port for that host. Expired entries
				// for any host are swept at the same time.
				if (sKey.startsWith(server + ":") || cur.isExpired()) {
					toRelease.add(sKey);
				}
			}
		}

		// Release the collected connections.
		for (String sKey : (Vector<String>) toRelease) {
			releaseConnection(sKey);
		}
	}

	/**
	 * Resets the request sequence counter used when replaying test files.
	 */
	public static void resetRequestCounter() {
		requestSequence = 0;
	}

	private void applyUrlConfig(ColumnMetadata args) throws FunctionException {
		// Set the url, if it is filled out.
		url = args.getParameter("url");

		// The scheme check is case-insensitive. A null url is allowed, in which case the URL must
		// be supplied later, through setUrl or a get/post call with a URL.
		if (url != null && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			throw ErrorFactory.createException("HttpException", "The url must begin with http:// or https://",
					new Object[] {});
		}
	}

	private void applyAuthConfig(ColumnMetadata args) throws FunctionException {
		// Set user and password
		String user = args.getParameter("user");
		String password = args.getParameter("password");

		// Set Authentication Scheme
		String strAuthScheme = args.getParameter("authscheme");
		String strKerberosSPN = args.getParameter("kerberosspn");
		String kerberosRealm = args.getParameter("kerberosrealm");
		String kerberosKDC = args.getParameter("kerberoskdc");

		if (!StringUtil.isNullOrEmpty(strAuthScheme)) {
			if (strAuthScheme.equalsIgnoreCase("basic")) {
				connection.setAuthScheme(AUTH_BASIC);
			} else if (strAuthScheme.equalsIgnoreCase("digest")) {
				connection.setAuthScheme(AUTH_DIGEST);
			} else if (strAuthScheme.equalsIgnoreCase("none")) {
				connection.setAuthScheme(AUTH_NONE);
			} else if (strAuthScheme.equalsIgnoreCase("ntlm")) {
				connection.setAuthScheme(AUTH_NTLM);
			} else if (strAuthScheme.equalsIgnoreCase("negotiate")) {
				connection.setAuthScheme(AUTH_NEGOTIATE);
				if (!StringUtil.isNullOrEmpty(kerberosKDC)) {
					connection.optionValue("KerberosKDC=" + kerberosKDC);
				}
				if (!StringUtil.isNullOrEmpty(kerberosRealm)) {
					connection.optionValue("KerberosRealm=" + kerberosRealm);
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(strKerberosSPN)) {
			connection.optionValue("KerberosSPN=\"" + strKerberosSPN + "\"");
		}

		if (!StringUtil.isNullOrEmpty(user)) {
			connection.setUser(user);
		}
		if (!StringUtil.isNullOrEmpty(password)) {
			connection.setPassword(password);
		}
	}

	private void applyInternalConfig(ColumnMetadata args) throws FunctionException {
		// "internalconfig" is a repeated parameter, and its integer value is the number of
		// entries. Each entry is passed verbatim to optionValue as a "name=value" setting.
		if (args.getIntParameter("internalconfig") > 0) {
			int size = args.getIntParameter("internalconfig");
			for (int i = 0; i < size; i++) {
				connection.optionValue(args.getParameterAt("internalconfig", i));
			}
		}

		String recordToFile = args.getParameter("recordtofile");
		if (!StringUtil.isNullOrEmpty(recordToFile)) {
			connection.optionValue("RecordToFile=\"" + recordToFile + "\"");
		}

		if (StringUtil.parseBoolean(args.getParameter("UseManagedSecurityAPI"), false)) {
			connection.optionValue("UseManagedSecurityAPI=true");
		}

		if (StringUtil.parseBoolean(args.getParameter("UsePlatformHTTP"), false)) {
			connection.optionValue("UsePlatformHTTPClient=true");
			connection.optionValue("KeepAlive=True");
		}

		if (!StringUtil.isNullOrEmpty(args.getParameter("SSLEnabledProtocols"))) {
			connection.optionValue("SSLEnabledProtocols=" + args.getParameter("SSLEnabledProtocols"));
		}
	}

	private void applyHeaderConfig(ColumnMetadata args) throws FunctionException {
		if (args.getIntParameter("header:name") > 0) {
			int lengthNames = args.getIntParameter("header:name");
			int lengthValues = args.getIntParameter("header:value");

			// Go through arrays and add headers
			if (lengthNames != lengthValues) {
				throw new ExceptionWrapper("Mismatch between header:name and header:value parameters");
			}

			for (int i = 0; i < lengthNames; i++) {
				String name = args.getParameterAt("header:name", i);
				String value = args.getParameterAt("header:value", i);
				requestHeaders.put(name, value);
			}
		}
	}

	private void applyProxyConfig(ColumnMetadata args) throws FunctionException {
		int scheme = PROXY_NONE;
		String proxyAuto = "false";
		int proxyPort = -1;
		String proxyUser = null;
		String proxyPwd = null;
		String authToken = null;
		String authscheme = null;
		String ssltype = "auto";

		// Set proxy server and port
		String strProxyServer = args.getParameter("proxy_server");

		proxyAuto = args.getParameter("proxy_auto");

		if (StringUtil.isNullOrEmpty(proxyAuto)) {
			proxyAuto = "false";
		} else {
			proxyAuto = proxyAuto.toLowerCase();
		}

		// Proxy settings are read only when a server is given and proxy_auto is not "true". The
		// port defaults to 0 when missing or unparsable.
		if (!StringUtil.isNullOrEmpty(strProxyServer) && !proxyAuto.equals("true")) {
			proxyPort = StringUtil.parseInt(args.getParameter("proxy_port"), 0);
			proxyUser = args.getParameter("proxy_user");
			proxyPwd = args.getParameter("proxy_password");
			authToken = args.getParameter("proxy_authtoken");
			authscheme = args.getParameter("proxy_authscheme");

			// Set proxy SSL Type
			String sSSLType = args.getParameter("proxy_ssltype");
			if (sSSLType != null) {
				ssltype = sSSLType;
			}
		}

		if (!StringUtil.isNullOrEmpty(strProxyServer) && !proxyAuto.equals("true")) {
			connection.setProxyAddress(strProxyServer, proxyPort);

			if (!StringUtil.isNullOrEmpty(authscheme)) {
				if (authscheme.equalsIgnoreCase("basic")) {
					connection.setProxyAuthScheme(AUTH_BASIC);
				} else if (authscheme.equalsIgnoreCase("digest")) {
					connection.setProxyAuthScheme(AUTH_DIGEST);
				} else if (authscheme.equalsIgnoreCase("proprietary")) {
					connection.setProxyAuthScheme(AUTH_PROPRIETARY);
				} else if (authscheme.equalsIgnoreCase("none")) {
					connection.setProxyAuthScheme(AUTH_NONE);
				} else if (authscheme.equalsIgnoreCase("ntlm")) {
					connection.setProxyAuthScheme(AUTH_NTLM);
				} else if (authscheme.equalsIgnoreCase("negotiate")) {
					connection.setProxyAuthScheme(AUTH_NEGOTIATE);
				}
			}

			if (!StringUtil.isNullOrEmpty(proxyUser)) {
				connection.setProxyUser(proxyUser);
			}

			if (!StringUtil.isNullOrEmpty(proxyPwd)) {
				connection.setProxyPassword(proxyPwd);
			}

			if (!StringUtil.isNullOrEmpty(authToken)) {
				connection.optionValue("ProxyAuthorization=" + authToken);
			}

			if (ssltype.equalsIgnoreCase("auto")) {
				connection.setProxySslType(0);
			} else if (ssltype.equalsIgnoreCase("always")) {
				connection.setProxySslType(1);
			} else if (ssltype.equalsIgnoreCase("never")) {
				connection.setProxySslType(2);
			} else if (ssltype.equalsIgnoreCase("tunnel")) {
				connection.setProxySslType(3);
			}
		}
	}

	private void applyFirewallConfig(ColumnMetadata args) throws FunctionException {
		// Setup firewall, if anything has been set.
		String firewall_server = args.getParameter("firewall_server");
		if (!StringUtil.isNullOrEmpty(firewall_server)) {
			int firewall_port = StringUtil.parseInt(args.getParameter("firewall_port"), 0);
			String firewall_user = args.getParameter("firewall_user");
			String firewall_password = args.getParameter("firewall_password");
			String firewall_type = args.getParameter("firewall_type");

			// Firewall is set, reset values.
			connection.resetFirewall();

			connection.setFirewallHost(firewall_server);
			connection.setFirewallPort(firewall_port);

			if (!StringUtil.isNullOrEmpty(firewall_user)) {
				connection.setFirewallUser(firewall_user);
				connection.setFirewallPassword(firewall_password);
			}

			// The firewall type is read without a null check, so whenever firewall_server is set,
			// firewall_type must be present as well.
			if (firewall_type.equalsIgnoreCase("none")) {
				connection.setFirewallType(0);
			} else if (firewall_type.equalsIgnoreCase("tunnel")) {
				connection.setFirewallType(1);
			} else if (firewall_type.equalsIgnoreCase("socks4")) {
				connection.setFirewallType(2);
			} else if (firewall_type.equalsIgnoreCase("socks5")) {
				connection.setFirewallType(3);
			}
		}
	}

	private void applyMiscConfig(ColumnMetadata args) throws FunctionException {
		String charset = args.getParameter("charset");
		if (!StringUtil.isNullOrEmpty(charset)) {
			this.charset = charset;
		}

		// The log file and connection id are taken only when a verbosity is given, so without a
		// verbosity no request logging happens.
		if (!StringUtil.isNullOrEmpty(args.getParameter("verbosity"))) {
			logFile = args.getParameter("logfile");
			verbosity = StringUtil.parseInt(args.getParameter("verbosity"), 1);
			connectionId = args.getParameter("connectionid");
		}

		// Any non-empty test-file path puts send() into replay mode, and no network request is
		// made.
		testFile = args.getParameter("__httptestfile");

		sslCert = args.getParameter("sslcert");
	}

	/**
	 * Applies the baseline defaults shared by every configuration path: event
	 * synchronization, buffer sizes, SSL defaults, user agent, protocol version, redirect
	 * handling, and the connection timeout.
	 */
	private void applyDefaults() {
		connection.optionValue("SynchronizeEvents=false");

		// Buffer sizes.
		connection.optionValue("OutBufferSize=0x10100");
		connection.optionValue("InBufferSize=0x10100");

		// Set SSLIncludeCertChain to true.
		connection.optionValue("SSLIncludeCertChain=True");

		connection.optionValue("UserAgent=" + USER_AGENT);
		connection.optionValue("HTTPVersion=1.1");

		// These values are the baseline that the options applied later in applyAllConfig override,
		// such as the timeout and redirects.
		connection.setFlag(true);
		// Follow redirects by default.
		connection.setFollowRedirects(1);

		// Default timeout, in seconds.
		connection.setTimeout(60);
	}

	/**
	 * Applies the complete configuration set to a non-pooled (or freshly created) connection.
	 *
	 * @param args parameter containing connection and request options
	 * @throws FunctionException thrown when the configuration cannot be applied
	 */
	private void applyAllConfig(ColumnMetadata args) throws FunctionException {
		applyDefaults();

		// Handle the URL, if set.
		applyUrlConfig(args);

		// Handle user & password authentication, if set.
		applyAuthConfig(args);

		// Cookies.
		String[] cookies = args.getValues("cookie:*");

		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				// Set each cookie with each header name.
				String headerName = cookies[i];
				// The first seven characters, the "cookie:" prefix, are stripped from each matched
				// parameter name, and the rest is used as the header name.
				connection.setHeader(headerName.substring(7), args.getParameter(headerName));
			} // end for (int i = 0; i < cookies.length; i++)
		} // end if(cookies != null)

		// Set the headers on the client.
		applyHeaderConfig(args);

		// Set the connection timeout.
		connection.setTimeout(StringUtil.parseInt(args.getParameter("timeout"), 60));

		// Setup proxy, if anything has been set.
		applyProxyConfig(args);

		// Setup firewall, if anything has been set.
		applyFirewallConfig(args);

		// Set any internal config values. Each on will be specified on its own "internalconfig" parameter.
		applyInternalConfig(args);

		applyMiscConfig(args);
	}

	/**
	 * Applies only the configuration that is reapplied when reusing a pooled connection:
	 * the URL, headers, and miscellaneous options.
	 *
	 * @param args parameter containing connection and request options
	 * @throws FunctionException thrown when the configuration cannot be applied
	 */
	private void applyReuseConfig(ColumnMetadata args) throws FunctionException {
		applyUrlConfig(args);

		applyHeaderConfig(args);

		applyMiscConfig(args);
	}

	private void send(String method) throws FunctionException {
		// If we are in replay mode (a testing capture file has been supplied),
		// call out to the method which will simulate
		// a request and give a simulated result.
		if (!StringUtil.isNullOrEmpty(testFile)) {
			replayTestFile(method);
			// We're done with the request, just leave.
			return;
		}

		// Reset the responseText.
		responseText = null;
		// Reset the cookies.
		cookies = new Hashtable();

		// Reset the previous responseHeaders.
		responseHeaders = new Hashtable();

		// Create the request.
		connection.setUrl(url);

		// Check whether this is the querystring setting (rather than the body)
		// for a POST.
		// If it is, then make sure we GET and put the params on the request.
		if (method.equalsIgnoreCase("post")) {
			String type = postDataType;
			// A POST with type "querystring" is switched to GET here, with the form fields moved
			// onto the URL. Because method is reassigned before strMethod is copied, the later
			// "post" branch never sees this type.
			if (!StringUtil.isNullOrEmpty(type) && type.equalsIgnoreCase("querystring")) {
				method = "get";

				// Need to build the querystring and add to URL.
				connection.setUrl(url + "?" + encodeForm(formFields));
			}
		}

		// Create the various request headers.
		if (requestHeaders != null && requestHeaders.size() > 0) {
			StringBuffer headerNameBuffer = new StringBuffer();

			Enumeration headerNames = requestHeaders.keys();
			while (headerNames.hasMoreElements()) {
				// Get the key and the value.
				String key = (String) headerNames.nextElement();
				String value = (String) requestHeaders.get(key);

				headerNameBuffer.append(key);
				headerNameBuffer.append(": ");
				// An empty or null header value is sent as a literal pair of double quotes rather
				// than as an empty value.
				if (StringUtil.isNullOrEmpty(value)) {
					headerNameBuffer.append("\"\"");
				} else {
					headerNameBuffer.append(value);
				}

				headerNameBuffer.append("\r\n");
			}

			// Remove the last "\r\n"
			connection.setRawHeaders(headerNameBuffer.toString().substring(0, headerNameBuffer.length() - 2));
		}

		// Was raw post data sent in? If so, use that, otherwise use the encoded string.
		byte[] rawData = requestBody;
		// Explicit body bytes take priority over postData. When both are null, rawData depends on
		// what StringUtil.getBytes returns for null, and the plain POST branch re-encodes the form
		// fields whenever rawData is null or empty.
		if (rawData == null) {
			rawData = StringUtil.getBytes(postData, charset);
		}

		String strMethod = method;

		// If we are sending with a PATCH method, use that, otherwise, use the specified
		// method.
		if (strMethod.equalsIgnoreCase("patch")) {
			connection.setMethod("PATCH");
			connection.setBody(rawData);
		} else if (strMethod.equalsIgnoreCase("put")) {
			connection.setMethod("PUT");
			connection.setBody(rawData);
		} else if (strMethod.equalsIgnoreCase("post")) {
			// Besides form encoding, we need a specialized upload method.
			String type = postDataType;
			if (type.equalsIgnoreCase("querystring")) {
				// Querystring has been specified.
				// Need to build the querystring and add to URL.
				connection.setUrl(url + "?" + encodeForm(formFields));
				connection.setMethod("GET");
			} else if (type.equalsIgnoreCase("multipartformdata")) {
				// Create our boundary.
				if (StringUtil.isNullOrEmpty(boundary)) {
					createBoundary();
				}

				connection.setMethod("POST");
				connection.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");

				// Fill the data with the data we already have.
				// Add in a newline first.
				byte[] body = new byte[1];
				body[0] = '\n';
				int orig = body.length;

				// Now add in a boundary.
				body = copyPadded(body, (body.length + boundaryBytes.length + 1));
				copyInto(boundaryBytes, body, orig);
				body[body.length - 1] = '\n';

				// Fill the data with the Name value pairs.
				byte[] formData = StringUtil.getBytes(buildFormData(formFields), charset);
				orig = body.length;
				body = copyPadded(body, (body.length + formData.length));
				copyInto(formData, body, orig);

				// Set the body with our new data.
				connection.setBody(body);
			} else {
				// No special type has been specified.
				connection.setMethod("POST");

				// If the body has not been set use the encoded data
				if (rawData == null || rawData.length == 0) {
					rawData = StringUtil.getBytes(encodeForm(formFields), charset);
				}

				if (StringUtil.isNullOrEmpty(connection.getContentType())) {
					connection.setContentType("application/x-www-form-urlencoded");
				}
				connection.setBody(rawData);
			}
		} else if (strMethod.equalsIgnoreCase("get")) {
			connection.setMethod("GET");
		} else if (strMethod.equalsIgnoreCase("delete")) {
			connection.setMethod("DELETE");
		} else if (strMethod.equalsIgnoreCase("upload")) {
			// Create our boundary.
			if (StringUtil.isNullOrEmpty(boundary)) {
				createBoundary();
			}

			connection.setMethod("POST");
			connection.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");

			// Fill the data with the data we already have.
			// Add in a boundary.
			byte[] body = copyPadded(new byte[0], boundaryBytes.length + 1);
			copyInto(boundaryBytes, body, 0);
			body[boundaryBytes.length] = '\n';

			// Fill the data with the Name value pairs.
			if (formFields != null && formFields.size() > 0) {
				int orig = body.length;
				byte[] formData = StringUtil.getBytes(buildFormData(formFields), charset);
				body = copyPadded(body, (body.length + formData.length));
				copyInto(formData, body, orig);
			}

			// Append the file attachments.
			if (attachmentBytes != null && attachmentBytes.length > 0) {
				int orig = body.length;
				body = copyPadded(body, (body.length + attachmentBytes.length));
				copyInto(attachmentBytes, body, orig);
			}

			// Set the body with our new data.
			connection.setBody(body);
		}

		try {
			// All url command parameters have been set, make the request.
			// Call the appropriate method, per the method type specified above.
			connection.setDeadline(0L);

			// Log the request line if request logging is enabled.
			if (!StringUtil.isNullOrEmpty(logFile)) {
				FileLogger.forFile(logFile).log(2, "[Request] {0} {1}",
						new String[] { method.toUpperCase(), connection.requestUri() });
			}

			// Use the appropriate method to send the request.
			if (strMethod.equalsIgnoreCase("get")) {
				connection.sendGet(connection.requestUri());
			} else if (strMethod.equalsIgnoreCase("head")) {
				connection.sendHead(connection.requestUri());
			} else if (strMethod.equalsIgnoreCase("put")) {
				connection.sendPut(connection.requestUri());
			} else {
				// Every method other than get, head and put goes through sendOther, using whatever
				// method was set above. That covers POST, PATCH, DELETE and the multipart upload.
				connection.sendOther(connection.requestUri());
			}

			responseBytes = connection.responseBody();

			// Each header line is split at the first ": ", and names are stored in lowercase so
			// that getContentTypeHeader can find "content-type". When a header name repeats, the
			// last value wins. Set-Cookie lines are skipped because writeColumn collects cookies.
			String[] headers = StringUtil.splitByString(connection.responseHeadersText(), "\r\n");
			String headerTemp = "";
			for (int i = 0; i < headers.length; i++) {
				headerTemp = headers[i];

				// Add the key value.
				if (headerTemp.indexOf(": ") > -1) {
					// Get the header value.
					String key = headerTemp.substring(headerTemp.indexOf(": ") + 2);

					// Get the header name.
					headerTemp = headerTemp.substring(0, headerTemp.indexOf(": "));

					// Ignore adding in set-cookie, because those are added in later.
					if (!headerTemp.equalsIgnoreCase("Set-Cookie")) {
						responseHeaders.put(headerTemp.toLowerCase(), key);
					}
				}
			}

			// Decode the response text with the charset from the Content-Type header, if any.
			String contentType = getContentTypeHeader();
			// The charset declared in the response takes priority. If that name is rejected, or
			// none is declared, the client's configured charset is used instead.
			String charset = getCharsetFromContentType(contentType);
			if (!StringUtil.isNullOrEmpty(charset)) {
				try {
					responseText = StringUtil.bytesToString(responseBytes, charset);
				} catch (Exception ex) {
					// if the charset that returned by getCharsetFromContentType is invalid,
					// use the default charset this.charset instead
					responseText = StringUtil.bytesToString(responseBytes, this.charset);
				}
			} else {
				responseText = StringUtil.bytesToString(responseBytes, this.charset);
			}
		} catch (Exception ex) {
			// On failure, whatever body did arrive is still decoded before rethrowing, so callers
			// can inspect a partial or error response.
			responseText = StringUtil.bytesToString(connection.responseBody(), charset);

			throw new ExceptionWrapper(ex);
		} finally {
			// Log the request and response if request logging is enabled.
			if (!StringUtil.isNullOrEmpty(logFile)) {
				// This logging runs in finally, so it records both successful and failed requests
				// whenever a log file is set.
				FileLogger.forFile(logFile).log(2, "[Response] {0}", new String[] { connection.statusLine() });

				StringBuilder sb = new StringBuilder();

				if (!StringUtil.isNullOrEmpty(connectionId)) {
					sb.append("\t[Connection: ").append(connectionId).append("]\t");
				}
				sb.append("[Request]\r\n[HTTP Headers]\r\n");

				// Add user and password
				sb.append("HTTP Auth Scheme: ").append(connection.getAuthScheme());
				sb.append("\r\nUser: ").append(connection.getUser());
				// Each character of the password is masked with '*', so the log shows the
				// password's length but not its content.
				sb.append("\r\nPassword: ").append(StringUtil.replaceAllRegex(connection.getPassword(), ".", "*"))
						.append("\r\n");

				if (connection.getAuthScheme() == AUTH_NTLM
						&& StringUtil.isNullOrEmpty(connection.getUser())
						&& StringUtil.isNullOrEmpty(connection.getPassword())) {
					sb.append(
							"NTLM: User and password were not specified, using credentials from the credential cache.\r\n");
					if (statusCode == 401) {
						sb.append(
								"NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.\r\n");
					}
				}

				if (connection.getAuthScheme() == AUTH_NEGOTIATE) {
					sb.append(connection.optionValue("KerberosLog"));
				}

				// Output the request headers.
				sb.append(connection.optionValue("SentHeaders"));

				// The request and response bodies are logged only at verbosity 1 or higher, and
				// they are always decoded as UTF-8 whatever the charset.
				if (verbosity >= 1) {
					// output request contents
					byte[] chunk = connection.getRequestBody();
					if (chunk != null) {
						sb.append(StringUtil.bytesToUtf8String(chunk));
					}
				}

				sb.append("\r\n");

				FileLogger.forFile(logFile).log(3, sb.toString());

				sb.setLength(0);
				if (!StringUtil.isNullOrEmpty(connectionId)) {
					sb.append("\t[Connection: " + connectionId + "]\t");
				}

				sb.append("[Response]\r\n[HTTP Headers]\r\n").append(connection.statusLine()).append("\r\n")
						.append(connection.responseHeadersText());
				if (verbosity >= 1) {
					// output response contents
					byte[] chunk = connection.responseBody();
					if (chunk != null) {
						sb.append(StringUtil.bytesToUtf8String(chunk));
					}
				}

				FileLogger.forFile(logFile).log(3, sb.toString());
			}
		}
	}

	/**
	 * The boundary embeds the current time in milliseconds. boundaryBytes carries the leading "--"
	 * that marks a delimiter line, so every part separator appended elsewhere includes it.
	 */
	private void createBoundary() throws ExceptionWrapper {
		boundary = "####RSSBus.IHttpService." + new Date().getTime() + ".RSSBus.IHttpService####";
		boundaryBytes = StringUtil.getBytes("--" + boundary, charset);
	}

	private void replayTestFile(String method) throws FunctionException {
		String fileContent = StringUtil.readTextFile(testFile);

		String delimiter = "\r\n";

		// Make sure the file has entries with \r\n
		if (fileContent.indexOf("\r\n") <= -1) {
			// If there is no \n either, we probably are dealing with no line ends.
			// If there is an \n as a line end, just use that.
			if (fileContent.indexOf("\n") > -1) {
				delimiter = "\n";
			} else {
				delimiter = "";
			}
		}

		// What method to use to validate the data?
		String requestValidateScheme = "xml";

		// Setup variables for where the data exist in the file.
		int responseHeadersBeginLine = -1;
		int responseHeadersEndLine = -1;
		int requestDataBeginLineNumber = -1;
		int requestDataEndLineNumber = -1;
		int responseDataBeginLineNumber = -1;
		int responseDataEndLineNumber = -1;
		boolean caseInsensitive = false;
		boolean ignoreOrder = false;

		String line = "";

		// First get the lines.
		String[] lines = StringUtil.splitByString(fileContent, delimiter);

		// Parse the option lines when the file has line ends.
		if (delimiter.length() > 0) {
			// The options on a line are separated by '|'. NextData=n points to the 1-based line
			// holding the options for the next request. With the sequence counter at 2, the parser
			// follows two NextData links before using a line's settings.
			int workingLine = 0;
			int passes = 0;
			int nextData = -1;
			String confirmURL = null, validateMethod = null;

			while (true) {
				// A NextData value pointing past the end of the file, or a file with no lines,
				// ends the search with this error.
				if (workingLine >= lines.length) {
					throw new ExceptionWrapper("The working line: " + workingLine + " is greater than file lines.");
				}

				line = lines[workingLine];
				confirmURL = null;
				validateMethod = null;

				// Ok, parsing the data will always be horrid. The first line will list the
				// important data,
				// For example:
				// RequestLines=<the beginning line of the post data within the file>,<the end of
				// the post data within the file> |
				String[] dataValues = StringUtil.splitByString(line, "|");

				for (int i = 0; i < dataValues.length; i++) {
					dataValues[i] = dataValues[i].trim();
					if (dataValues[i].toLowerCase().startsWith("requestlines=")) {
						// Ok, this value should contain two values.
						dataValues[i] = dataValues[i].substring("RequestLines=".length());

						if (dataValues[i].indexOf(",") > 0 && dataValues[i].indexOf(",") < dataValues[i].length()) {
							// We have both values.
							requestDataBeginLineNumber = StringUtil
									.parseInt(dataValues[i].substring(0, dataValues[i].indexOf(",")));
							requestDataEndLineNumber = StringUtil
									.parseInt(dataValues[i].substring(dataValues[i].indexOf(",") + 1));
						}
					} else if (dataValues[i].toLowerCase().startsWith("responselines=")) {
						// Ok, this value should contain two values.
						dataValues[i] = dataValues[i].substring("ResponseLines=".length());

						if (dataValues[i].indexOf(",") > 0 && dataValues[i].indexOf(",") < dataValues[i].length()) {
							// We have both values.
							responseDataBeginLineNumber = StringUtil
									.parseInt(dataValues[i].substring(0, dataValues[i].indexOf(",")));
							responseDataEndLineNumber = StringUtil
									.parseInt(dataValues[i].substring(dataValues[i].indexOf(",") + 1));
						}
					} else if (dataValues[i].toLowerCase().startsWith("responseheaders=")) {
						// Ok, this value should contain two values.
						dataValues[i] = dataValues[i].substring("ResponseHeaders=".length());

						if (dataValues[i].indexOf(",") > 0 && dataValues[i].indexOf(",") < dataValues[i].length()) {
							// We have both values.
							responseHeadersBeginLine = StringUtil
									.parseInt(dataValues[i].substring(0, dataValues[i].indexOf(",")));
							responseHeadersEndLine = StringUtil
									.parseInt(dataValues[i].substring(dataValues[i].indexOf(",") + 1));
						}
					} else if (dataValues[i].toLowerCase().startsWith("validaterequest=")) {
						// Ok, this value should contain one value.
						requestValidateScheme = dataValues[i].substring("ValidateRequest=".length());
					} else if (dataValues[i].toLowerCase().equals("caseinsensitive")) {
						// Ok, don't validate using the same case.
						caseInsensitive = true;
					} else if (dataValues[i].toLowerCase().equals("ignoreorder")) {
						// Ok, ignore the order.
						ignoreOrder = true;
					} else if (dataValues[i].toLowerCase().startsWith("nextdata=")) {
						// Ok, there is actually another request, requested the next data set for
						// this.
						nextData = StringUtil.parseInt(dataValues[i].substring("NextData=".length()));
					} else if (dataValues[i].toLowerCase().startsWith("validateurl=")) {
						// Checked below, once this line is known to be the one used.
						confirmURL = dataValues[i].substring("ValidateURL=".length());
					} else if (dataValues[i].toLowerCase().startsWith("validatehttpmethod=")) {
						validateMethod = dataValues[i].substring("ValidateHTTPMethod=".length());
					} // end else if
				}

				// Each call advances the shared static counter by one. When a chain has no
				// NextData left, the counter is reset, so the next request starts again from the
				// first entry.
				if (nextData != -1) {
					if (passes != requestSequence) {
						// There is valid data after this, seek it out
						passes++;
						workingLine = nextData - 1;
						nextData = -1;
						continue;
					} else {
						// We found the next data, pass on.
						requestSequence++;
					}
				}

				// Nowhere else to go, we done.
				if (nextData == -1) {
					resetRequestCounter();
				}
				break;
			}

			// Match?
			if (confirmURL != null && !confirmURL.equals(url)) {
				throw new ExceptionWrapper("The submitted url does not match the expected url.\r\n"
						+ "Submitted " + url + ".\r\n" + "Expected " + confirmURL);
			}
			if (validateMethod != null && !validateMethod.equalsIgnoreCase(method)) {
				throw new ExceptionWrapper(
						"The submitted method does not match the expected method. " + "Submitted " + method
								+ ". " + "Expected " + validateMethod + ".");
			}
		}

		String requestData = "";
		String responseData = "";

		// Whether the test file expects request data to be validated.
		boolean hasRequestData = false;

		// Ok, go and get the data.
		if (requestDataEndLineNumber > -1
				|| requestDataBeginLineNumber > -1) {
			hasRequestData = true;
			// We have request data, best get it.
			if ((requestDataEndLineNumber <= requestDataBeginLineNumber - 1) || requestDataBeginLineNumber - 1 <= -1
					|| requestDataEndLineNumber > lines.length) {
				throw new ExceptionWrapper(
						"There is a problem with the test. Please make sure the RequestLines are set properly.");
			}

			for (int i = requestDataBeginLineNumber - 1; i < requestDataEndLineNumber; i++) {
				requestData += lines[i] + "\r\n";
			}
		}

		if (responseHeadersEndLine > -1 || responseHeadersBeginLine > -1) {
			// Ok, we have response headers, best get them.
			if ((responseHeadersEndLine <= responseHeadersBeginLine - 1) || responseHeadersBeginLine - 1 <= -1
					|| responseHeadersEndLine > lines.length) {
				throw new ExceptionWrapper(
						"There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
			}

			for (int i = responseHeadersBeginLine - 1; i < responseHeadersEndLine; i++) {
				// Put the key and value into the response headers.
				String key = "";
				String value = "";

				// Get the header's name and value.

				try {
					String headerLine = lines[i];

					// Each response-header line must contain ": ". A line without it makes indexOf
					// return -1, substring then throws, and the result is reported as a malformed
					// test.
					key = headerLine.substring(0, headerLine.indexOf(": "));
					value = headerLine.substring(headerLine.indexOf(": ") + 2);

					// Ok, add the header to the list.
					responseHeaders.put(key.toLowerCase(), value);
				} catch (Exception ex) {
					throw new ExceptionWrapper(
							"There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
				}
			}
		}

		if (responseDataEndLineNumber > -1 || responseDataBeginLineNumber > -1) {
			// Ok, we have response data, best get it.
			if ((responseDataEndLineNumber <= responseDataBeginLineNumber - 1) || responseDataBeginLineNumber - 1 <= -1
					|| responseDataEndLineNumber > lines.length) {
				throw new ExceptionWrapper(
						"There is a problem with the test. Please make sure the ResponseLines are set properly.");
			}

			for (int i = responseDataBeginLineNumber - 1; i < responseDataEndLineNumber; i++) {
				responseData += lines[i] + "\r\n";
			}
		}

		// Validate the submitted post data against the expected request data.
		if (hasRequestData) {
			// When the test declares request lines, only postData is compared. A body set through
			// setRequestBody or form fields is not checked here.
			if (StringUtil.isNullOrEmpty(postData)) {
				// Nothing has been provided.
				throw new ExceptionWrapper("Component failed to submit postdata when postdata was expected.");
			}

			// Is this an xml or text file?
			if (requestValidateScheme.toLowerCase().equals("xml")) {
				// Validate the xml data.
				XmlNode node1 = new XmlNode();
				XmlNode node2 = new XmlNode();

				node1.setOption("ResolveXPathOnSet=false");
				node2.setOption("ResolveXPathOnSet=false");

				node1.setText(postData);
				node2.setText(requestData);

				node1.setPath("/[1]");
				node2.setPath("/[1]");

				// Here node1 holds the submitted data and node2 the expected data. The parameter
				// order of validateXml swaps them back, so inside it node1 is the expected side.
				validateXml(node1, node2, caseInsensitive, ignoreOrder);
			} else if (requestValidateScheme.toLowerCase().equals("json")) {
				// Validate the Json data.

				JsonNode node1 = new JsonNode();
				JsonNode node2 = new JsonNode();

				node1.setText(postData);
				node2.setText(requestData);

				node1.setPath("/");
				node2.setPath("/");

				validateJson(node1, node2, caseInsensitive, ignoreOrder);
			} else if (requestValidateScheme.toLowerCase().equals("text")) {
				// Compare the trimmed values.
				if (!requestData.trim().equals(postData.trim())) {
					throw new ExceptionWrapper(
							"The submitted request text does not match the " + "expected request text.");
				}
			} else {
				// No specific validate scheme was provided.
				throw new ExceptionWrapper("Unable to validate a request of type " + requestValidateScheme
						+ ". Only XML, JSON, and TEXT are currently supported.");
			}
		}

		responseText = responseData;
		responseBytes = StringUtil.getUtf8Bytes(responseData);

		// If there is an eventListener registered, pass the response on in chunks.
		if (eventListener != null) {
			int beginCount = 0;
			int endCount = 0;
			int chunk = 1024;
			while (endCount < responseBytes.length) {
				beginCount = endCount;
				// Each step advances by 1024 bytes, or by whatever remains. For example, 2500
				// bytes are delivered as 1024, 1024 and 452.
				endCount += (endCount + chunk < responseBytes.length) ? chunk : responseBytes.length - endCount;

				byte[] data = new byte[endCount - beginCount];
				for (int i = 0; i < data.length; i++) {
					data[i] = responseBytes[beginCount + i];
				}
				eventListener.writeRecord(1, endCount - beginCount, 10, data);
			}
		}
	}

	// node2 holds the submitted data, node1 the expected data.
	private void validateXml(XmlNode node2, XmlNode node1, boolean caseInsensitive, boolean ignoreOrder)
			throws FunctionException {

		// Ok, let's do our compare.
		// Compare node name.
		if ((caseInsensitive && (!node1.getName().toLowerCase().equals(node2.getName().toLowerCase())))
				|| (!caseInsensitive && (!node1.getName().equals(node2.getName())))) {
			// The name does not match.
			throw new ExceptionWrapper(
					"Element names do not match. " + "Expected " + node1.getName() + " but found " + node2.getName());
		}

		// Compare name prefix.
		if ((caseInsensitive && (!node1.getPrefix().toLowerCase().equals(node2.getPrefix().toLowerCase())))
				|| (!caseInsensitive && (!node1.getPrefix().equals(node2.getPrefix())))) {
			// The name does not match.
			throw new ExceptionWrapper("Prefixes do not match. " + "For element " + node1.getName()
					+ " expected prefix " + node1.getPrefix() + " but found " + node2.getPrefix());
		}

		// Compare number of children.
		if (node1.getChildCount() != node2.getChildCount()) {
			// The number of children does not match.
			throw new ExceptionWrapper("Children count does not match for element " + node1.getName() + ".");
		}

		// Compare number of attributes.
		if (node1.getAttributeCount() != node2.getAttributeCount()) {
			// The number of attributes does not match.
			throw new ExceptionWrapper("Attribute count does not match for element " + node1.getName() + ".");
		}

		// Compare attributes.
		for (int i = 0; i < node1.getAttributeCount(); i++) {
			// Compare the attributes.
			if (((caseInsensitive)
					&& (!node1.getAttributeName(i).toLowerCase().equals(node2.getAttributeName(i).toLowerCase())))
					|| ((!caseInsensitive) && (!node1.getAttributeName(i).equals(node2.getAttributeName(i))))) {
				throw new ExceptionWrapper("Attributes do not match for element " + node1.getName() + ". "
						+ "Expected attribute named " + node1.getAttributeName(i) + " but " + "instead found "
						+ node2.getAttributeName(i) + ".");
			}// end if statement

			// Compare the prefix.
			if (((caseInsensitive)
					&& (!node1.getAttributePrefix(i).toLowerCase().equals(node2.getAttributePrefix(i).toLowerCase())))
					|| ((!caseInsensitive) && (!node1.getAttributePrefix(i).equals(node2.getAttributePrefix(i))))) {
				throw new ExceptionWrapper("Attribute prefixes do not match for element " + node1.getName()
						+ " attribute " + node1.getAttributeName(i) + ". " + "Expected prefix "
						+ node1.getAttributePrefix(i) + " but " + "instead found " + node2.getAttributePrefix(i) + ".");
			}

			// Compare the attribute value.
			if (!node1.getAttributeValue(i).equals(node2.getAttributeValue(i))) {
				throw new ExceptionWrapper("Attribute values do not match for element " + node1.getName()
						+ " attribute " + node1.getAttributeName(i) + ". " + "Expected value "
						+ node1.getAttributeValue(i) + " but " + "instead found " + node2.getAttributeValue(i) + ".");
			}
		} // end for statement

		// Compare values, as long as node1's value is not "*".
		if (!"*".equals(node1.getValue())) {
			// Now, compare the value.
			if (!node1.getValue().equals(node2.getValue())) {
				throw new ExceptionWrapper("Element values do not match. " + "Expected element " + node1.getName()
						+ " to have value " + node1.getValue() + ", but " + "instead found " + node2.getValue() + ".");
			}
		}

		// Compare the similarity between the two children.
		for (int i = 0; i < node1.getChildCount(); i++) {
			String basePath = node1.getPath();
			node1.setPath(basePath + "/" + "[" + (i + 1) + "]");
			node2.setPath(basePath + "/" + "[" + (i + 1) + "]");

			// Is the order ignored?
			if (ignoreOrder) {
				// If the names don't match, match this one up!
				if (!node2.getName().equalsIgnoreCase(node1.getName())) {
					node2.setPath(basePath);
					// Try and find this child.
					for (int j = 0; j < node2.getChildCount(); j++) {
						node2.setPath(basePath + "/" + "[" + (j + 1) + "]");
						if (node2.getName().equalsIgnoreCase(node1.getName())) {
							break;
						}

						// no match, next!
						node2.setPath(basePath);
					}

					// If we didn't find a match, we'll try and catch that later.
				}
			}

			// Call this method recursively, going down the chain.
			validateXml(node2, node1, caseInsensitive, ignoreOrder);

			// Reset the paths.
			node1.setPath(basePath);
			node2.setPath(basePath);
		}
	}

	// node2 holds the submitted data, node1 the expected data.
	private void validateJson(JsonNode node2, JsonNode node1, boolean caseInsensitive, boolean ignoreOrder)
			throws FunctionException {

		// Ok, let's do our compare.
		// Compare node name.
		if ((caseInsensitive && (!node1.getName().toLowerCase().equals(node2.getName().toLowerCase())))
				|| (!caseInsensitive && (!node1.getName().equals(node2.getName())))) {
			// The name does not match.
			throw new ExceptionWrapper(
					"Element names do not match. " + "Expected " + node1.getName() + " but found " + node2.getName());
		}

		// Compare number of children.
		if (node1.getChildCount() != node2.getChildCount()) {
			// The number of children does not match.
			throw new ExceptionWrapper("Children count does not match for element " + node1.getName() + ".");
		}

		// Compare values.
		if (!node1.getValue().equals(node2.getValue())) {
			throw new ExceptionWrapper("Element values do not match. " + "Expected element " + node1.getName()
					+ " to have value " + node1.getValue() + ", but " + "instead found " + node2.getValue() + ".");
		}

		// Compare the similarity between the two children.
		for (int i = 0; i < node1.getChildCount(); i++) {
			String basePath = node1.getPath();
			node1.setPath(basePath + "/" + "[" + (i + 1) + "]");
			node2.setPath(basePath + "/" + "[" + (i + 1) + "]");

			// Is the order ignored?
			if (ignoreOrder) {
				// If the names don't match, match this one up!
				if (!node2.getName().equalsIgnoreCase(node1.getName())) {
					node2.setPath(basePath);
					// Try and find this child.
					for (int j = 0; j < node2.getChildCount(); j++) {
						node2.setPath(basePath + "/" + "[" + (j + 1) + "]");
						if (node2.getName().equalsIgnoreCase(node1.getName())) {
							break;
						}

						// no match, next!
						node2.setPath(basePath);
					}

					// If we didn't find a match, we'll try and catch that later.
				}
			}

			// Call this method recursively, going down the chain.
			validateJson(node2, node1, caseInsensitive, ignoreOrder);

			// Reset the paths.
			node1.setPath(basePath);
			node2.setPath(basePath);
		}
	}

	private String buildFormData(Hashtable htFormFields) throws FunctionException {
		StringBuffer sb = new StringBuffer();

		Enumeration formData = htFormFields.keys();
		while (formData.hasMoreElements()) {
			String key = (String) formData.nextElement();
			String strHeader = "Content-Disposition: form-data; name=\"" + key + "\"\n\n";

			if (StringUtil.isNullOrEmpty(boundary)) {
				// Create our boundary.
				createBoundary();
			}

			// Add the header to our data.
			sb.append(strHeader);

			// Values inside multipart parts are URL-encoded, and each part is followed by the
			// boundary decoded back to text in the configured charset.
			sb.append(StringUtil.urlEncode((String) htFormFields.get(key)));
			sb.append('\n');
			sb.append(StringUtil.bytesToString(boundaryBytes, charset));
			sb.append('\n');
		}

		return sb.toString();
	}

	private static void releaseConnection(String sKey) {
		// containsKey is checked before taking the lock. The entry is then fetched and removed
		// under the lock, and may already be null if another thread removed it first, which the
		// null check below tolerates.
		if (sKey != null && connectionPool.containsKey(sKey)) {
			ConnectionEntry connectionEntry = null;

			synchronized (connectionPool) {
				connectionEntry = connectionPool.get(sKey);

				connectionPool.remove(sKey);
			}

			if (connectionEntry != null && connectionEntry.connection != null) {
				try {

					connectionEntry.connection.closeConnection(false, false);
				} catch (Exception e) {
					// Ignore the exception.
				}
			}
		}
	}

	private void clearConnection() {
		// Release this client's pooled connection, if any.
		releaseConnection(poolKey);

		poolKey = null;
		pooled = false;
		pooledEntry = null;
	}

	private static String encodeForm(Hashtable htFields) {
		StringBuffer sb = new StringBuffer();

		Enumeration en = htFields.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();

			// The pairs are joined with '&'. Keys are not encoded, only values, and their order
			// follows the Hashtable's iteration order.
			if (sb.length() > 0) {
				sb.append("&");
			}

			sb.append(key);
			sb.append("=");
			sb.append(StringUtil.urlEncode((String) htFields.get(key)));
		}

		return sb.toString();
	}

	/**
	 * Returns a new array of newSize bytes, with the start of data copied in. Every append in
	 * this class is this call followed by copyInto at the old length.
	 */
	private static byte[] copyPadded(byte[] data, int newSize) {
		byte[] bytes = new byte[newSize];

		// Copies min(newSize, data.length) bytes and leaves the rest zero, so this can grow or
		// shrink the array. Growing 3 bytes to 8 keeps the 3 and adds 5 zero bytes that the caller
		// overwrites afterwards.
		int copySize = (newSize < data.length) ? newSize : data.length;
		for (int i = 0; i < copySize; i++) {
			bytes[i] = data[i];
		}

		return bytes;
	}

	private static void copyInto(byte[] source, byte[] target, int newSize) {
		// Copies at most the room left in target after offset newSize, so an overlong source is
		// truncated rather than overflowing. For example, with target of length 10, offset 7 and
		// source of length 5, only 3 bytes are copied.
		int copySize = (target.length - newSize < source.length) ? target.length - newSize : source.length;
		for (int i = 0; i < copySize; i++) {
			target[newSize + i] = source[i];
		}
	}

	/**
	 * Forwards each connection event to the optional user listener, mirrors status, cookie and
	 * download data onto the owner, and refreshes the pool entry's idle time.
	 */
	class EventForwarder implements ResultWriter {
		private HttpClient owner;

		public EventForwarder(HttpClient owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void writeCodeMessage(int code, String message) {
			if (owner.eventListener != null) {
				owner.eventListener.writeCodeMessage(code, message);
			}

			owner.statusCode = code;
			owner.statusText = message;
			touchConnection();
		}

		@Override
		public void writeHost(String scheme, int port, String host) {
			if (owner.eventListener != null) {
				owner.eventListener.writeHost(scheme, port, host);
			}

			touchConnection();
		}

		@Override
		public void writeTableRef(String tableID, int status, String text) {
			if (owner.eventListener != null) {
				owner.eventListener.writeTableRef(tableID, status, text);
			}

			owner.httpVersion = tableID;
			owner.statusCode = status;
			owner.statusText = text;
			touchConnection();
		}

		@Override
		public void writeCode(int code) {
			if (owner.eventListener != null) {
				owner.eventListener.writeCode(code);
			}

			touchConnection();
		}

		@Override
		public void writeCount(int count) {
			if (owner.eventListener != null) {
				owner.eventListener.writeCount(count);
			}

			touchConnection();
		}

		@Override
		public void writeError(int code, String message) {
			if (owner.eventListener != null) {
				owner.eventListener.writeError(code, message);
			}

			// On Google App Engine the error code and text are not copied into the status fields.
			if (!StringUtil.isGoogleAppEngine()) {
				owner.statusCode = code;
				owner.statusText = message;
			}
			touchConnection();
		}

		@Override
		public void writeFieldPair(String key, String value) {
			if (owner.eventListener != null) {
				owner.eventListener.writeFieldPair(key, value);
			}

			touchConnection();
		}

		@Override
		public void writeFlags(String flags, boolean[] isConnected) {
			if (owner.eventListener != null) {
				owner.eventListener.writeFlags(flags, isConnected);
			}

			// When the connection reports it is still connected, the header and cookie maps from
			// the previous response are cleared before the new response fills them.
			if (owner.isConnected()) {
				isConnected[0] = true;

				owner.responseHeaders.clear();
				owner.cookies.clear();
			}

			touchConnection();
		}

		@Override
		public void writeColumn(String header, String name, String domain, String contentType, String value,
				boolean cancel) {
			if (owner.eventListener != null) {
				owner.eventListener.writeColumn(header, name, domain, contentType, value, cancel);
			}

			// Build the cookie string with its expires, domain, path and secure attributes.
			String temp = name;
			if (!StringUtil.isNullOrEmpty(domain)) {
				temp += "; expires=" + domain;
			}
			if (!StringUtil.isNullOrEmpty(contentType)) {
				temp += "; domain=" + contentType;
			}
			if (!StringUtil.isNullOrEmpty(value)) {
				temp += "; path=" + value;
			}
			if (cancel) {
				temp += "; secure";
			}

			// The first cookie under a name is stored as a String. From the second one on, the
			// value becomes a Vector, so callers of getResponseCookies must handle both types.
			if (owner.cookies.containsKey(header) == false) {
				// There is only one cookie. Add it as a string.
				owner.cookies.put(header, temp);
			} else {
				// We have more than one cookie, make this a vector of strings.
				if (owner.cookies.get(header) instanceof Vector) {
					// We already have a vector, just add the next cookie.
					((Vector) owner.cookies.get(header)).add(temp);
				} else {
					// Not a vector yet, must make it one.
					Vector vecCookies = new Vector();

					// Add the first cookie.
					vecCookies.add((String) owner.cookies.get(header));
					// Add the second cookie
					vecCookies.add(temp);

					// Replace the original cookies with this vector.
					owner.cookies.remove(header);
					owner.cookies.put(header, vecCookies);
				}
			}

			touchConnection();
		}

		@Override
		public void writeWarning(int code, String message) {
			if (owner.eventListener != null) {
				owner.eventListener.writeWarning(code, message);
			}

			// A warning from the connection removes this client's entry from the pool and
			// disconnects it, so the next client for that endpoint opens a new connection.
			owner.clearConnection();
		}

		@Override
		public void writeText(String text) {
			if (owner.eventListener != null) {
				owner.eventListener.writeText(text);
			}

			touchConnection();
		}

		@Override
		public void writeBlob(byte[] expr, String output, String fileref, String curExpr, boolean[] path) {
			try {
				// The blob handler's failures are swallowed so that the listener and the download
				// fields below are still updated.
				path[0] = ContentUtil.write(owner.sslCert, owner.logFile, expr, path[0]);
			} catch (Throwable e) {
				// Drop the error returned.
			}

			if (owner.eventListener != null) {
				owner.eventListener.writeBlob(expr, output, fileref, curExpr, path);
			}

			// Store the file into local variables.
			owner.downloadedBytes = expr;
			owner.contentType = fileref;
			owner.fileName = output;
			touchConnection();
		}

		@Override
		public void writeRecord(int offset, long count, int pos, byte[] length) {
			if (owner.eventListener != null) {
				owner.eventListener.writeRecord(offset, count, pos, length);
			}

			touchConnection();
		}

		private void touchConnection() {
			if (owner.pooledEntry != null) {
				owner.pooledEntry.touch();
			}
		}
	}

	/**
	 * A pool entry that records when its shared connection was last used, in order to expire idle
	 * connections.
	 */
	class ConnectionEntry {
		// The amount of time to keep this connection alive, in minutes.
		private long timeoutMinutes = 20;

		private Date lastUsed;

		public HttpClient4 connection;

		public ConnectionEntry(HttpClient4 connection) {
			this.connection = connection;
			touch();
		}

		public boolean isExpired() {
			// The idle time is measured in whole minutes by integer division. With the 20-minute
			// limit, an entry expires only after 21 full minutes without a touch.
			if (((new Date().getTime() - lastUsed.getTime()) / 1000 / 60) > timeoutMinutes) {
				return true;
			}

			return false;
		}

		public void touch() {
			lastUsed = new Date();
		}
	}
}
